/*
 * Intercepts a downward drag once it passes the touch slop while the content is at its top, then
 * moves header and content at half the finger's speed. A release at or past the header's height
 * starts a refresh; any other release snaps closed. UI handlers hear prepare, begin, complete and
 * reset in that order. The refreshing flag blocks new pulls until the close animation ends.
 */
package cn.jiguang.imui.messages.ptr;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the message list: pulling down while the list is at its top reveals the header, and a
 * release past the header's height starts a refresh (the PtrHandler loads older messages).
 * The header stays for at least the loading minimum time, then closes.
 */
public class PullToRefreshLayout extends FrameLayout {

    /**
     * Must be set before any pull can start; interception returns false while it is null.
     */
    private View header;
    /**
     * addPtrUIHandler skips duplicates; handlers are notified in the order added.
     */
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private PtrHandler ptrHandler;
    private boolean disableWhenHorizontalMove;
    private int loadingMinTime;
    private int durationToCloseHeader = 200;
    private boolean pinContent;

    private final int touchSlop;
    /**
     * lastY is the finger position already turned into offset.
     */
    private float downX, downY, lastY;
    private boolean dragging;
    private boolean refreshing;
    private long refreshStart;
    /**
     * Current pull distance in pixels, never negative.
     */
    private int offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setVisibility(INVISIBLE);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    /** true: a mostly horizontal drag never starts a pull. */
    public void disableWhenHorizontalMove(boolean disable) {
        this.disableWhenHorizontalMove = disable;
    }

    public void setLoadingMinTime(int millis) {
        this.loadingMinTime = millis;
    }

    public void setDurationToCloseHeader(int millis) {
        this.durationToCloseHeader = millis;
    }

    /** true: the content stays in place while the header is pulled over it. */
    public void setPinContent(boolean pin) {
        this.pinContent = pin;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The first child other than the header; null when the header is the only child.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }

    private boolean contentAtTop() {
        View content = content();
        // canScrollVertically(-1) is false when the list cannot scroll further up; no content
        // counts as at top.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (header == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // E.g. dx 40 and dy 30 is treated as horizontal and never starts a pull.
                if (disableWhenHorizontalMove && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                if (dy > touchSlop && contentAtTop()) {
                    dragging = true;
                    // Resetting here keeps the slop distance out of the offset. Returning true
                    // sends the rest of the gesture to onTouchEvent.
                    lastY = ev.getY();
                    header.setVisibility(VISIBLE);
                    for (PtrUIHandler h : uiHandlers) {
                        h.onUIRefreshPrepare(this);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half speed: a 25 px finger move gives delta 12, and lastY advances only 24, so
                // the leftover pixel is carried into the next move.
                int delta = (int) ((ev.getY() - lastY) / 2);
                offset = Math.max(0, offset + delta);
                lastY += delta * 2;
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Header height 120: offset 130 refreshes, offset 100 closes. A header with zero
                // height never refreshes.
                if (offset >= header.getHeight() && header.getHeight() > 0) {
                    startRefresh();
                } else {
                    close(0);
                }
                return true;
        }
        return true;
    }

    private void moveTo(int y) {
        // The header's bottom edge sits at y: offset 0 hides it fully above the top, offset equal
        // to its height shows it whole.
        header.setTranslationY(y - header.getHeight());
        View content = content();
        if (content != null && !pinContent) {
            content.setTranslationY(y);
        }
    }

    private void startRefresh() {
        refreshing = true;
        refreshStart = SystemClock.uptimeMillis();
        // Snaps to exactly the header's height, dropping any extra pull.
        offset = header.getHeight();
        moveTo(offset);
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshBegin(this);
        }
        // UI handlers see the begin state before the loading work starts.
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    /** Ends a refresh; the header closes once the loading minimum time has passed. */
    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - refreshStart;
        // E.g. loadingMinTime 500 and elapsed 120 waits 380 ms; elapsed 700 waits 0.
        long wait = Math.max(0, loadingMinTime - elapsed);
        postDelayed(() -> {
            for (PtrUIHandler h : uiHandlers) {
                h.onUIRefreshComplete(this);
            }
            close(durationToCloseHeader);
        }, wait);
    }

    private void close(int duration) {
        offset = 0;
        // Only this end action clears refreshing and fires onUIReset, so both happen after the
        // animation; close(0) from a short pull finishes at once.
        header.animate().translationY(-header.getHeight()).setDuration(duration).withEndAction(() -> {
            header.setVisibility(INVISIBLE);
            refreshing = false;
            for (PtrUIHandler h : uiHandlers) {
                h.onUIReset(this);
            }
        }).start();
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(duration).start();
        }
    }
}
