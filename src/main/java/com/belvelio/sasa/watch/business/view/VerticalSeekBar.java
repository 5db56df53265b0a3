/*
 * Draws a vertical track with a round thumb and maps touches to an integer progress from 0 at the
 * bottom to maxProgress at the top. The setters clamp their values and redraw. onDraw and
 * onTouchEvent use the same track, inset by half the thumb height at each end, so the thumb stays
 * under the finger while dragging.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical seek bar filled from the bottom: the part up to the progress in the select colour,
 * the rest in the unselect colour, with a round thumb. Dragging sets the progress.
 */
public class VerticalSeekBar extends View {

    /**
     * One paint is shared by the lines and the thumb; its colour and stroke width are set before
     * each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectColor = 0xFFFFFFFF;
    private int unSelectColor = 0x66FFFFFF;
    private int thumbWidth;
    private int thumbHeight;
    private int maxProgress = 100;
    private int progress;

    /**
     * Only the XML-inflation constructor exists, and the thumb defaults to 10 by 10 dp.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = dp(10);
        thumbHeight = dp(10);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    public void setUnSelectColor(int color) {
        unSelectColor = color;
        invalidate();
    }

    /** Thumb size in dp. */
    public void setThumbSize(int width, int height) {
        thumbWidth = dp(width);
        thumbHeight = dp(height);
        invalidate();
    }

    public void setMaxProgress(int max) {
        // Keeping the maximum at 1 or above protects the divisions by maxProgress in onDraw and
        // onTouchEvent; the current progress is then clamped into the new range.
        maxProgress = Math.max(1, max);
        setProgress(progress);
    }

    public void setProgress(int value) {
        // With a maximum of 100, 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(maxProgress, value));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float top = thumbHeight / 2f;
        float bottom = getHeight() - thumbHeight / 2f;
        // With a height of 210 px and a 10 px thumb, top is 5 and bottom is 205, so progress 25 of
        // 100 puts the thumb at y = 205 - 200 * 25 / 100 = 155.
        float y = bottom - (bottom - top) * progress / maxProgress;
        paint.setStrokeWidth(dp(3));
        paint.setColor(unSelectColor);
        // Above the thumb is the unselected part of the track; below it is the selected part.
        canvas.drawLine(cx, top, cx, y, paint);
        paint.setColor(selectColor);
        canvas.drawLine(cx, y, cx, bottom, paint);
        canvas.drawOval(cx - thumbWidth / 2f, y - thumbHeight / 2f, cx + thumbWidth / 2f, y + thumbHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float top = thumbHeight / 2f;
                float bottom = getHeight() - thumbHeight / 2f;
                // The span of at least 1 prevents a division by zero when the view is no taller
                // than the thumb.
                float span = Math.max(1f, bottom - top);
                // This is the inverse of onDraw: a touch at y = 155 in that example gives round(50
                // / 200 * 100) = 25, and touches beyond the ends are clamped by setProgress.
                setProgress(Math.round((bottom - event.getY()) / span * maxProgress));
                // The parent may not steal the gesture while dragging; on release it is allowed to
                // intercept again.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
