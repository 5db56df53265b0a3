/*
 * Draws a circular download progress indicator as a grey track ring with a teal arc over it. The
 * owner sets the total size once and then calls setProgress, which redraws the view. onMeasure
 * fixes a square side length in measuredSize, and onDraw uses it to place both the ring and the
 * arc.
 */
package com.belvelio.sasa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvelio.sasa.common.util.ScreenUtil;

public class DownloadProgressView extends View {
    private Paint trackPaint;
    private Paint progressPaint;

    /**
     * Bytes done so far, in the same unit as totalSize; the arc is this fraction of 360 degrees.
     */
    private long progress = 0;
    /**
     * Zero means unknown, and then no arc is drawn.
     */
    private long totalSize = 0;
    private int measuredSize;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    /**
     * Does not invalidate, so a new total shows only on the next setProgress or redraw; set it
     * before progress updates begin.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#FFcccccc"));
        // The alpha is applied after the opaque colour, so the track is drawn half transparent.
        trackPaint.setAlpha(128);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(ScreenUtil.dpToPx(3.0F));
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#FF15af9f"));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(ScreenUtil.dpToPx(3.0F));
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            height = measuredSize = width;
        } else {
            height = measuredSize = ScreenUtil.dpToPx(56.0F);
        }
        setMeasuredDimension(measuredSize, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int strokeWidth = ScreenUtil.dpToPx(3.0F);
        // The radius is inset by one stroke width; with a side of 168 px and a 9 px stroke, the
        // circle is centred at 84 with radius 75.
        canvas.drawCircle(measuredSize / 2, measuredSize / 2, measuredSize / 2- strokeWidth, trackPaint);

        // no arc until the total size is known
        int progressAngle = totalSize > 0 ? (int) (progress * 360 / totalSize) : 0;
        // The rect is inset by the same stroke width, so for 168 px it spans 9 to 159, the same
        // radius-75 circle as the track; the sweep starts at 0 degrees, the three o'clock
        // position.
        canvas.drawArc(
                new RectF(new Rect(strokeWidth, strokeWidth, measuredSize - strokeWidth, measuredSize - strokeWidth))
                , 0
                , progressAngle
                , false
                , progressPaint
        );
    }
}
