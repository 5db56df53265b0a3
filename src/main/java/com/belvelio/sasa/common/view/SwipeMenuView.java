/*
 * Moves the row sideways with scrollX to uncover menu children placed past its right edge.
 * onInterceptTouchEvent takes over a gesture once it is clearly horizontal. onTouchEvent follows
 * the finger within 0..menuWidth and, on release, animates open or shut through the Scroller,
 * which computeScroll advances frame by frame. A static openView shared by all instances marks the
 * row that is open; opening or touching another row closes it, and closing or detaching clears it.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row with swipe-left actions: the first child is the row content (full width), the others
 * are menu buttons laid out to its right and revealed by dragging left. A drag past half the menu
 * width opens it on release. Only one row is open at a time.
 */
public class SwipeMenuView extends ViewGroup {
    /**
     * Static, so one reference is shared by every row in the process; only smoothOpen sets it.
     */
    private static SwipeMenuView openView;
    private final Scroller scroller;
    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * Sum of the visible menu children's widths, rebuilt on each measure; it is the largest
     * scrollX the row reaches.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable makes this view take the ACTION_DOWN when no child does, so it keeps
        // receiving the moves that follow.
        setClickable(true);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            // A row cannot stay open once its swipe is switched off.
            quickClose();
        }
    }

    /** Closes the menu with a short animation. */
    public void smoothClose() {
        if (openView == this) {
            openView = null;
        }
        // Animates scrollX from its current value to 0 over 250 ms; computeScroll applies each
        // step.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        invalidate();
    }

    /** Closes the menu at once. */
    public void quickClose() {
        if (openView == this) {
            openView = null;
        }
        // Stops any running animation first; otherwise computeScroll would keep moving the row
        // after the jump.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    public void close() {
        smoothClose();
    }

    public void closeMenu() {
        smoothClose();
    }

    private void smoothOpen() {
        if (openView != null && openView != this) {
            openView.smoothClose();
        }
        openView = this;
        // Animates scrollX to menuWidth, e.g. from 60 to 160 for a 160 px menu.
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // Row height comes from the content child measured at the full width; if that
                // child is gone, the height stays 0.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            }
        }
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each menu button takes its own layout width and exactly the content's height.
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children sit side by side from 0: with width 360 and two 80 px buttons, the buttons
            // land at 360–440 and 440–520, out of view until scrollX reaches 160.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Touching any other row closes the row that is open.
                if (openView != null && openView != this) {
                    openView.smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Intercepts only a move past the touch slop that is more horizontal than
                // vertical, and stops the parent list from taking the gesture.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            // Touch x is measured from the view's left edge, so with width 360 and scrollX 160, a
            // release left of x = 200 lands on the visible content.
            case MotionEvent.ACTION_UP:
                // A tap on the open row's content closes the menu instead of clicking the row.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which opens the menu further. The new
                // x is clamped to 0..menuWidth, e.g. scrollX 150 plus a 30 px move gives 160 with
                // a 160 px menu.
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                // Here only horizontal distance counts, for gestures that reach this view without
                // being intercepted.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int x = (int) Math.max(0, Math.min(menuWidth, getScrollX() + dx));
                    scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles at the halfway point: with menuWidth 160, scrollX 81 opens and 80
                    // closes. Returning true keeps the release from clicking the row.
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; while the Scroller is active, it moves the row and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the shared reference when the row leaves the window, e.g. when it is scrolled out
        // of a list, so later rows don't try to close it.
        if (openView == this) {
            openView = null;
        }
        super.onDetachedFromWindow();
    }
}
