/*
 * A horizontal range slider built as a ViewGroup holding three thumb views: the left and right
 * thumbs bound a selection, and a middle thumb moves between them. Each thumb's place is kept two
 * ways, as a pixel X set through setX and as an integer tick index stored on the thumb. The two
 * are linked by the interval length, which is the usable width divided by intervalCount.
 * onTouchEvent presses one thumb on touch down, moves it by pixel deltas while dragging, and on
 * release snaps it to an allowed index and reports to the RangeChangeListener. onDraw paints lines
 * between the left and right thumbs and a mask outside them.
 */
package com.belvelio.fendano.podcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.belvelio.fendano.podcast.R;

/**
 * 文件描述：自定义播客Range Slider
 */
public class AudioRangeSlider extends ViewGroup {

    /**
     * Thumb arguments are the LEFT_THUMB, RIGHT_THUMB or MIDDLE_THUMB constants. onThumbPressed
     * fires on touch down. onRangeReleased fires after a left or right thumb snaps on release,
     * with both current indexes. onThumbReleased fires after the middle thumb snaps.
     */
    public interface RangeChangeListener {
        void onThumbPressed(int thumbIndex);

        void onRangeReleased(int leftThumbIndex, int value, int rightThumbIndexValue);

        void onThumbReleased(int thumbIndex, int value);
    }

    /**
     * Thumb identifiers passed to the listener; they are not tick indexes.
     */
    private static final int LEFT_THUMB = 1;
    private static final int RIGHT_THUMB = 2;
    private static final int MIDDLE_THUMB = 3;

    private final Paint maskPaint;
    private final Paint linePaint;
    private final AudioThumbView leftThumb;
    private final AudioThumbView rightThumb;
    private final AudioThumbView middleThumb;
    /**
     * tickCount, tickStep and minIndex give intervalCount, the number of intervals the usable
     * width is split into. With the defaults, (5 - 0) / 1 = 5, so valid indexes run 0 to 5.
     */
    private int tickCount = 5;
    private int tickStep = 1;
    private int minIndex = 0;
    private int intervalCount = (tickCount - minIndex) / tickStep;
    private float lineSize;
    private RangeChangeListener rangeChangeListener;
    /**
     * lastTouchX is the X of the previous touch event and gives per-move deltas. touchDownX is the
     * press position and is used only to decide when movement exceeds touchSlop and dragging
     * begins.
     */
    private int lastTouchX;
    private int touchSlop;
    private boolean dragging;
    private int touchDownX;
    /**
     * Configured thumb width in pixels, used for the drag gap between thumbs, the usable width and
     * the mask. onLayout and the lines in onDraw use the thumbs' measured width instead.
     */
    private int thumbWidth;

    public AudioRangeSlider(final Context context) {
        this(context, null);
    }

    public AudioRangeSlider(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRangeSlider(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AudioRangeSlider, 0, 0);
        // Dimension defaults are raw pixels: 7 for the thumb width and 1 for the line height when
        // the attribute is missing.
        thumbWidth = ta.getDimensionPixelOffset(R.styleable.AudioRangeSlider_thumbWidth, 7);
        lineSize = ta.getDimensionPixelOffset(R.styleable.AudioRangeSlider_lineHeight, 1);

        //遮罩颜色
        maskPaint = new Paint();
        maskPaint.setColor(ta.getColor(R.styleable.AudioRangeSlider_maskColor, 0xA0000000));

        //上下线颜色
        linePaint = new Paint();
        linePaint.setColor(ta.getColor(R.styleable.AudioRangeSlider_lineColor, getResources().getColor(R.color.colorAccent)));

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Drawable leftThumbDrawable = ta.getDrawable(R.styleable.AudioRangeSlider_leftThumbDrawable);
        Drawable rightThumbDrawable = ta.getDrawable(R.styleable.AudioRangeSlider_rightThumbDrawable);
        Drawable midThumbDrawable = ta.getDrawable(R.styleable.AudioRangeSlider_midThumbDrawable);

        // Each missing thumb drawable falls back to a solid accent-color ColorDrawable.
        leftThumb = new AudioThumbView(context, thumbWidth, leftThumbDrawable != null ? leftThumbDrawable :
                new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        rightThumb = new AudioThumbView(context, thumbWidth, rightThumbDrawable != null
                ? rightThumbDrawable : new ColorDrawable(getResources().getColor(R.color.colorAccent)));

        middleThumb = new AudioThumbView(context, thumbWidth, midThumbDrawable != null
                ? midThumbDrawable : new ColorDrawable(getResources().getColor(R.color.colorAccent)));

        // The thumbs are created before this call because setTickCount updates the right thumb's
        // index. It also runs before rightThumbIndex is read, so the default right index is the
        // configured intervalCount; for example, tickCount 10 gives a default of 10.
        setTickCount(ta.getInteger(R.styleable.AudioRangeSlider_tickCount, 5));
        int leftThumbIndex = ta.getInteger(R.styleable.AudioRangeSlider_leftThumbIndex, 0);
        int rightThumbIndex = ta.getInteger(R.styleable.AudioRangeSlider_rightThumbIndex, intervalCount);
        // setRange only records tick indexes. No thumb is moved on screen here because there is no
        // width yet; onSizeChanged places them.
        setRange(leftThumbIndex, rightThumbIndex);
        ta.recycle();
        this.addView(leftThumb);
        this.addView(rightThumb);
        this.addView(middleThumb);
        // ViewGroups skip onDraw by default; clearing this flag lets the lines and mask paint.
        this.setWillNotDraw(false);
    }

    /**
     * Updates the slider's own width used for gaps and the mask, and forwards it to each thumb.
     * This method itself requests no layout or redraw.
     */
    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        leftThumb.setThumbWidth(thumbWidth);
        rightThumb.setThumbWidth(thumbWidth);
        middleThumb.setThumbWidth(thumbWidth);
    }

    public void setLeftThumbDrawable(Drawable d) {
        leftThumb.setThumbDrawable(d);
    }

    public void setRightThumbDrawable(Drawable d) {
        rightThumb.setThumbDrawable(d);
    }

    /**
     * These setters take effect on the next onDraw; none of them invalidates the view.
     */
    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
    }

    public void setLineSize(float lineSize) {
        this.lineSize = lineSize;
    }

    public void setMaskColor(int maskColor) {
        maskPaint.setColor(maskColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to EXACTLY with the parent's offered size, so the slider fills its
        // available width. Each thumb is measured with that same width spec and the incoming
        // height spec.
        final int w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(w, heightMeasureSpec);
        leftThumb.measure(w, heightMeasureSpec);
        rightThumb.measure(w, heightMeasureSpec);
        middleThumb.measure(w, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int thumbWidth = leftThumb.getMeasuredWidth();
        int thumbHeight = leftThumb.getMeasuredHeight();
        // All thumbs are laid out at the left origin. Their horizontal place comes from setX,
        // which sets translation relative to left = 0, so getX equals the pixel offset.
        leftThumb.layout(0, 0, thumbWidth, thumbHeight);
        rightThumb.layout(0, 0, thumbWidth, thumbHeight);
        middleThumb.layout(0, 0, thumbWidth, thumbHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Pixel positions depend on the measured width, so they are recomputed from the stored
        // indexes whenever the size changes. For example, width 507, thumbWidth 7 and 5 intervals
        // give 100 px per interval, so index 3 lands at x = 300.
        moveThumbTo(leftThumb, leftThumb.getRangeIndex());
        moveThumbTo(rightThumb, rightThumb.getRangeIndex());
        moveThumbTo(middleThumb, middleThumb.getRangeIndex());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int thumbWidth = leftThumb.getMeasuredWidth();

        float leftThumbX = leftThumb.getX();
        float rightThumbX = rightThumb.getX();

        float lineSize = this.lineSize;
        float bottom = height;

        // The top and bottom lines span from the left thumb's right edge to the right thumb's left
        // edge, each lineSize tall.
        canvas.drawRect(leftThumbX + thumbWidth, 0, rightThumbX, lineSize, linePaint);
        canvas.drawRect(leftThumbX + thumbWidth, bottom - lineSize, rightThumbX, height, linePaint);

        // The left mask covers from 0 through the left thumb and is skipped while that thumb is
        // within one thumb width of the start. The right mask covers from the right thumb's X to
        // the end unless that thumb is within one thumb width of the end.
        if (leftThumbX > this.thumbWidth) {
            canvas.drawRect(0, 0, leftThumbX + this.thumbWidth, height, maskPaint);
        }
        if (rightThumbX < width - this.thumbWidth) {
            canvas.drawRect(rightThumbX, 0, width, height, maskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider ignores touches and lets the event pass on.
        if (!isEnabled())
            return false;
        int x;
        int y;
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();

                touchDownX = x;
                lastTouchX = x;
                dragging = false;
                // Thumbs are tested in the order left, right, middle, and the first one that is
                // not already pressed and whose a(x, y) returns true is pressed. Returning true
                // claims the gesture. If none match, the method returns false and the later events
                // of this gesture are not delivered here.
                if (!leftThumb.isPressed() && leftThumb.a(x, y)) {
                    leftThumb.setPressed(true);
                    if (rangeChangeListener != null)
                        rangeChangeListener.onThumbPressed(LEFT_THUMB);
                    return true;
                } else if (!rightThumb.isPressed() && rightThumb.a(x, y)) {
                    rightThumb.setPressed(true);
                    if (rangeChangeListener != null)
                        rangeChangeListener.onThumbPressed(RIGHT_THUMB);
                    return true;
                } else if (!middleThumb.isPressed() && middleThumb.a(x, y)) {
                    middleThumb.setPressed(true);
                    if (rangeChangeListener != null)
                        rangeChangeListener.onThumbPressed(MIDDLE_THUMB);
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                // Dragging starts only once the finger has moved more than touchSlop from the down
                // point; until then no thumb moves.
                if (!dragging && Math.abs(x - touchDownX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // moveX is the delta since the previous event, not since touch down.
                    // lastTouchX is updated on every move, even before dragging starts, so the
                    // first drag step excludes the slop already travelled. For example, with a
                    // down at 100, slop 8, a previous move at 105 and this move at 110, dragging
                    // starts and the thumb moves by 5.
                    final int moveX = x - lastTouchX;
                    if (leftThumb.isPressed()) {
                        // Stops the parent, such as a scrolling container, from intercepting the
                        // rest of the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveLeftThumb(moveX);
                        invalidate();
                        handled = true;
                    } else if (rightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveRightThumb(moveX);
                        invalidate();
                        handled = true;
                    } else if (middleThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveMiddleThumb(moveX);
                        invalidate();
                        handled = true;
                    }
                }
                lastTouchX = x;

                return handled;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                lastTouchX = 0;
                touchDownX = 0;

                // Gives interception back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);

                // The pressed thumb is snapped to a valid index before the listener is told, so
                // the reported indexes are final. The left and right thumbs report both range
                // ends; the middle thumb reports only its own index.
                if (leftThumb.isPressed()) {
                    releaseLeftThumb();
                    invalidate();
                    if (rangeChangeListener != null)
                        rangeChangeListener.onRangeReleased(LEFT_THUMB, leftThumb.getRangeIndex(), rightThumb.getRangeIndex());
                    return true;
                } else if (rightThumb.isPressed()) {
                    releaseRightThumb();
                    invalidate();
                    if (rangeChangeListener != null)
                        rangeChangeListener.onRangeReleased(RIGHT_THUMB, leftThumb.getRangeIndex(), rightThumb.getRangeIndex());
                    return true;
                } else if (middleThumb.isPressed()) {
                    releaseMiddleThumb();
                    invalidate();
                    if (rangeChangeListener != null)
                        rangeChangeListener.onThumbReleased(MIDDLE_THUMB, middleThumb.getRangeIndex());
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Both indexes must lie in 0..intervalCount inclusive; the order of left and right is not
     * checked.
     */
    private boolean isOutOfRange(final int leftIndex, final int rightIndex) {
        return leftIndex < 0 || leftIndex > intervalCount || rightIndex < 0 ||
                rightIndex > intervalCount;
    }

    /**
     * The usable track width is the view width minus one thumb width, since a thumb's X is its
     * left edge. A view narrower than a thumb gives 0, which puts every thumb at x = 0.
     */
    private float getRangeLength() {
        int width = getMeasuredWidth();
        if (width < thumbWidth) {
            return 0;
        }
        return width - thumbWidth;
    }

    /**
     * setTickCount's check keeps intervalCount above 1, so the divisor is never zero; before
     * measurement the width is 0 and this returns 0.
     */
    private float getIntervalLength() {
        return getRangeLength() / intervalCount;
    }

    /**
     * Rounds a pixel X to the nearest tick index; with 100 px per interval, x = 249 gives 2 and x
     * = 251 gives 3.
     */
    public int toIndex(float value) {
        return Math.round(value / getIntervalLength());
    }

    public int getLeftIndex() {
        return leftThumb.getRangeIndex();
    }

    public int getRightIndex() {
        return rightThumb.getRangeIndex();
    }

    // Intermediate range changes are not reported to the listener.
    private void notifyRangeChanged(int thumbIndex) {
        RangeChangeListener rangeListener = rangeChangeListener;
    }

    public void setRangeChangeListener(final RangeChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }


    /**
     * intervalCount is computed into a local first, so an invalid value throws before any field
     * changes. Values of 1 or below are rejected; for example, tickCount 1 gives (1 - 0) / 1 = 1.
     * On success the right thumb's index is set to the new last index, but the thumb is not moved
     * on screen.
     */
    public void setTickCount(final int tickCount) {
        int intervalCount = (tickCount - minIndex) / tickStep;

        if (!isValidTickCount(intervalCount)) {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }

        this.tickCount = tickCount;
        this.intervalCount = intervalCount;
        rightThumb.setTickIndex(this.intervalCount);
    }

    /**
     * 设置左右thumbView
     *
     * @param leftIndex  左侧thumbView位置
     * @param rightIndex 右侧thumbView位置
     */
    public void setRange(final int leftIndex, final int rightIndex) {
        // Throws for any index outside 0..intervalCount. Valid indexes are stored only when they
        // differ, and no thumb is repositioned or redrawn here.
        if (isOutOfRange(leftIndex, rightIndex)) {
            throw new IllegalArgumentException("Thumb index left " + leftIndex + ", or right " + rightIndex
                    + " is out of bounds. Check that it is greater than the minimum ("
                    + minIndex + ") and less than the maximum value (" + tickCount + ")");
        } else {
            if (leftThumb.getRangeIndex() != leftIndex) {
                leftThumb.setTickIndex(leftIndex);
            }
            if (rightThumb.getRangeIndex() != rightIndex) {
                rightThumb.setTickIndex(rightIndex);
            }

        }
    }

    /**
     * Sets X from the index every time, then updates the stored index only when it differs. The
     * return value says whether the index changed.
     */
    private boolean moveThumbTo(AudioThumbView thumbView, int tickIndex) {
        thumbView.setX(tickIndex * getIntervalLength());
        if (thumbView.getRangeIndex() != tickIndex) {
            thumbView.setTickIndex(tickIndex);
            return true;
        }
        return false;
    }

    /**
     * Applies a drag delta in pixels. The new X must lie strictly between the bounds and more than
     * one thumb width left of the right thumb. A move that fails any check is dropped whole rather
     * than clamped, so the thumb stays where it was. While dragging, the stored index follows the
     * nearest tick.
     */
    private void moveLeftThumb(int moveX) {
        float moveLeft = leftThumb.getX() + moveX;
        // With minIndex 0 and tickStep 1, maxLeft equals intervalCount intervals, the right end of
        // the track, and minLeft is 0. Because the bounds are strict, a drag cannot land exactly
        // on 0; only the release snap reaches it.
        final float maxLeft = tickCount / tickStep * getIntervalLength();
        final float minLeft = minIndex / tickStep * getIntervalLength();

        if (moveLeft > minLeft && moveLeft < maxLeft && moveLeft < rightThumb.getX() - thumbWidth) {
            leftThumb.setX(moveLeft);
            final int newInterval = toIndex(moveLeft);
            if (leftThumb.getRangeIndex() != newInterval) {
                leftThumb.setTickIndex(newInterval);
                notifyRangeChanged(LEFT_THUMB);
            }
        }
    }

    /**
     * Mirrors moveLeftThumb: the right thumb must stay more than one thumb width right of the left
     * thumb.
     */
    private void moveRightThumb(int moveX) {
        float moveRight = rightThumb.getX() + moveX;
        final float maxRight = tickCount / tickStep * getIntervalLength();
        final float minRight = minIndex / tickStep * getIntervalLength();
        if (moveRight > minRight && moveRight < maxRight && moveRight > leftThumb.getX() + thumbWidth) {
            rightThumb.setX(moveRight);
            final int newTickIndex = toIndex(moveRight);
            if (rightThumb.getRangeIndex() != newTickIndex) {
                rightThumb.setTickIndex(newTickIndex);
                notifyRangeChanged(RIGHT_THUMB);
            }
        }
    }

    /**
     * The middle thumb must stay more than one thumb width past the left thumb's X and more than
     * one thumb width before the right thumb's X.
     */
    private void moveMiddleThumb(int moveX) {
        float moveCenter = middleThumb.getX() + moveX;
        final float maxCenter = tickCount / tickStep * getIntervalLength();
        final float minCenter = minIndex / tickStep * getIntervalLength();
        if (moveCenter > minCenter && moveCenter < maxCenter && moveCenter > leftThumb.getX() + thumbWidth
                && moveCenter < rightThumb.getX() - thumbWidth) {
            middleThumb.setX(moveCenter);
            final int newTickIndex = toIndex(moveCenter);
            if (middleThumb.getRangeIndex() != newTickIndex) {
                middleThumb.setTickIndex(newTickIndex);
                notifyRangeChanged(MIDDLE_THUMB);
            }
        }
    }


    private boolean isValidTickCount(final int tickCount) {
        return tickCount > 1;
    }

    /**
     * 左侧滑动框移动松开后更新位置
     */
    private void releaseLeftThumb() {
        // Snaps to the nearest tick, then keeps the left index at least one below the right index.
        // For example, with 100 px per interval and right index 3, a left thumb dropped at x = 290
        // rounds to 3 and is pulled back to 2, at x = 200.
        int newIndex = toIndex(leftThumb.getX());

        if (newIndex >= rightThumb.getRangeIndex())
            newIndex = rightThumb.getRangeIndex() - 1;

        if (moveThumbTo(leftThumb, newIndex)) {
            notifyRangeChanged(LEFT_THUMB);
        }
        // Clearing pressed after the snap ends this thumb's drag, so the next touch down can press
        // it again.
        leftThumb.setPressed(false);
    }

    /**
     * 右侧滑动框移动松开后更新位置
     */
    private void releaseRightThumb() {
        // Snaps to the nearest tick and keeps the right index at least one above the left index.
        int newIndex = toIndex(rightThumb.getX());

        if (newIndex <= leftThumb.getRangeIndex()) {
            newIndex = leftThumb.getRangeIndex() + 1;
        }

        if (moveThumbTo(rightThumb, newIndex)) {
            notifyRangeChanged(RIGHT_THUMB);
        }
        rightThumb.setPressed(false);
    }

    /**
     * 中间滑动框移动松开后更新位置
     */
    private void releaseMiddleThumb() {
        // Snaps to the nearest tick and keeps the index at least one above the left index; no
        // limit against the right thumb's index is applied here.
        int newIndex = toIndex(middleThumb.getX());
        if (newIndex <= leftThumb.getRangeIndex()) {
            newIndex = leftThumb.getRangeIndex() + 1;
        }
        if (moveThumbTo(middleThumb, newIndex)) {
            notifyRangeChanged(MIDDLE_THUMB);
        }
        middleThumb.setPressed(false);
    }

    /**
     * Positions the thumbs programmatically without range checks or listener calls. A thumb whose
     * index already matches is not repositioned, even if its X moved during a drag.
     */
    public void setRangeIndexes(int startIndex, int endIndex) {
        if (leftThumb.getRangeIndex() != startIndex) {
            moveThumbTo(leftThumb, startIndex);
        }
        if (rightThumb.getRangeIndex() != endIndex) {
            moveThumbTo(rightThumb, endIndex);
        }
        invalidate();
    }

    public void setMiddleRange(int index) {
        // The middle thumb goes two indexes past the given one, capped at 98; for example, index
        // 10 goes to 12 and index 97 to 98.
        int newIndex = index + 2;
        if (newIndex >= 98) {
            newIndex = 98;
        }
        if (middleThumb.getRangeIndex() != newIndex) {
            moveThumbTo(middleThumb, newIndex);
        }
        invalidate();
    }

    public void resetMiddleThumb() {
        // Returns the middle thumb to index 2, moving it only if it is elsewhere, then redraws.
        if (middleThumb.getRangeIndex() != 2) {
            moveThumbTo(middleThumb, 2);
        }
        invalidate();
    }


}
