package com.belvelio.fendano.podcast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One draggable thumb of AudioRangeSlider: draws its drawable across its width and remembers the
 * tick it stands on.
 */
public class AudioThumbView extends View {

    /** Extra touch margin around the thumb, in px. */
    private static final int EXTEND_TOUCH_SLOP = 15;

    private int thumbWidth;
    private Drawable thumbDrawable;
    private int tickIndex;

    public AudioThumbView(Context context, int thumbWidth, Drawable drawable) {
        super(context);
        this.thumbWidth = thumbWidth;
        this.thumbDrawable = drawable;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        requestLayout();
    }

    public void setThumbDrawable(Drawable drawable) {
        this.thumbDrawable = drawable;
        invalidate();
    }

    public int getRangeIndex() {
        return tickIndex;
    }

    public void setTickIndex(int tickIndex) {
        this.tickIndex = tickIndex;
    }

    /** Whether (x, y), in the parent's coordinates, touches this thumb. */
    public boolean a(int x, int y) {
        float left = getX() - EXTEND_TOUCH_SLOP;
        float right = getX() + getWidth() + EXTEND_TOUCH_SLOP;
        return x >= left && x <= right && y >= getY() && y <= getY() + getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(thumbWidth, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            thumbDrawable.draw(canvas);
        }
    }
}
