/*
 * Custom view that fills a circle with a fixed 200 px radius at its centre, in a colour that can
 * be changed; setCircleColor stores the colour and schedules a redraw.
 */
package com.belvelio.sasa.post.business.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CicleView extends View {

    int color = 0xffff0000;
    Paint paint;

    public CicleView(Context context) {
        super(context, null);
    }

    public CicleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CicleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A new Paint is built on every draw and reads the colour field at that moment, so a
        // changed colour shows on the next draw.
        paint = new Paint();
        paint.setColor(color);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);

        // 圆心的x坐标为当前View的中心
        int x = this.getWidth() / 2;
        // 圆心的y坐标为当前View的中心
        int y = this.getHeight()/2;
        // 半径
        int r = 200;

        // The radius does not follow the view size. In a 300×300 view the centre is (150,150), so
        // the 200 px circle runs past every edge.
        canvas.drawCircle(x, y, r, this.paint);
    }

    public void setCircleColor(int color) {
        this.color = color;
        // postInvalidate may be called from a non-UI thread.
        this.postInvalidate();
    }
}
