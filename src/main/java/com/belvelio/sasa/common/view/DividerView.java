/*
 * Draws a single straight line through the centre of the view, either horizontal or vertical and
 * either solid or dashed. The constructor reads the XML attributes into fields, and applyPaint
 * copies them into the one Paint that onDraw uses. The setters only change fields, so refresh()
 * must be called after them to rebuild the paint and redraw.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.ScreenUtil;

/**
 * Divider View
 * 虚线，横线，竖线
 */
public class DividerView extends View {

    private int orientation;
    private int dashThickness, dashLength, dashGap;
    private Paint paint;
    private int lineColor;

    /**
     * These are compared with the orientation attribute; any value other than HORIZONTAL draws a
     * vertical line.
     */
    public static int HORIZONTAL = 0, VERTICAL = 1;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);
        try {
            dashGap = a.getDimensionPixelSize(R.styleable.DividerView_dashGap, 0);
            dashLength = a.getDimensionPixelSize(R.styleable.DividerView_dashLength, 0);
            // Thickness defaults to 1dp, converted to pixels by ScreenUtil; gap and length default
            // to 0, which gives a solid line.
            dashThickness = a.getDimensionPixelSize(R.styleable.DividerView_dashThickness, ScreenUtil.dpToPx(1.0F));
            lineColor = a.getColor(R.styleable.DividerView_lineColor, Color.BLACK);
            orientation = a.getInt(R.styleable.DividerView_orientation, HORIZONTAL);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }

        paint = new Paint();
        applyPaint();
    }

    /**
     * Returns this so calls can be chained. The paint is not changed until refresh().
     */
    public DividerView setDashGap(int dashGap) {
        this.dashGap = dashGap;
        return this;
    }

    public DividerView setDashLength(int dashLength) {
        this.dashLength = dashLength;
        return this;
    }


    public DividerView setLineColor(int color) {
        this.lineColor = color;
        return this;
    }


    public void refresh() {
        applyPaint();
        invalidate();
    }

    private void applyPaint(){
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dashThickness);
        // The line is dashed only when both values are positive; length 6 and gap 3 give 6 px
        // drawn and 3 px skipped. Otherwise the effect is set to null, which also clears a dash
        // from an earlier refresh.
        if (dashGap > 0 && dashLength > 0) {
            paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
        } else {
            paint.setPathEffect(null);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        float startX, startY, stopX, stopY;

        if (orientation == HORIZONTAL) {
            // The stroke is centred on this line, so the thickness spreads half above and half
            // below the vertical midpoint.
            startY = stopY = getHeight() * .5f;
            startX = 0;
            stopX = getWidth();
        } else {
            startX = stopX = getWidth() * .5f;
            startY = 0;
            stopY = getHeight();
        }

        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
