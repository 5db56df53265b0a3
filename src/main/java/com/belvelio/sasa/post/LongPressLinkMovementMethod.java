/*
 * Link movement method with long-press handling. A press held for the system long-press timeout
 * triggers performLongClick on the TextView's parent. A short tap on a ClickableSpan runs that
 * span, and a short tap elsewhere becomes a click on the parent. onTouchEvent schedules a
 * LongPressRunnable at ACTION_DOWN, and cancelLongPress removes it on up, on cancel, or on a move
 * of 50 pixels or more. Touch state lives in fields, so the instance from getInstance shares it
 * across every TextView that uses it.
 */
package com.belvelio.sasa.post;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * @描述：长按拦截
 */
public class LongPressLinkMovementMethod extends LinkMovementMethod {
    /**
     * Wall-clock time of the last down or up event; at ACTION_UP it separates a tap from a long
     * press.
     */
    private long downTime;
    private Handler handler;
    /**
     * Set by LongPressRunnable when it fires, so it acts only once. It is cleared again on a tap
     * and on cancel.
     */
    private boolean longPressTriggered;
    private Runnable pendingLongPress;
    // 记录触摸点坐标（已扣除内边距并加上滚动偏移）
    private int downX;
    private int downY;

    /**
     * The no-argument Handler posts to the Looper of the constructing thread, so construction must
     * happen on a thread that has one, such as the main thread.
     */
    public LongPressLinkMovementMethod() {
        this.handler = new Handler();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

            // Converts the touch point to layout coordinates. For example, event x 120 with total
            // left padding 16 and scrollX 30 gives 120 - 16 + 30 = 134.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            // 记录触摸点
            downX = x;
            downY = y;

            Layout layout = widget.getLayout();
            // Maps the point to a character offset; getSpans(off, off) then returns the clickable
            // spans that cover that offset.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // Each down schedules a new long-press callback after the system timeout and restarts
            // the timing.
            if (action == MotionEvent.ACTION_DOWN) {
                pendingLongPress = new LongPressRunnable(widget);
                longPressTriggered = false;
                handler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
                downTime = System.currentTimeMillis();
            }

            // Over a link the event is consumed and super is not called. On up, a press shorter
            // than the timeout clicks the first span, and any up cancels the pending long press.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    long upTime = System.currentTimeMillis();

                    if (upTime - downTime < ViewConfiguration.getLongPressTimeout()) {
                        longPressTriggered = false;
                        link[0].onClick(widget);
                    }

                    cancelLongPress();
                } else {
                    // On down, the link text is highlighted through the selection.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // Outside links, a short tap is forwarded as a click on the parent and is consumed
                // only when the parent is a ViewGroup. A down, or an up after a long press, falls
                // through to super.
                Selection.removeSelection(buffer);
                if (action == MotionEvent.ACTION_UP &&
                        System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {

                    longPressTriggered = false;
                    cancelLongPress();

                    ViewParent parent = widget.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).performClick();
                        return true;
                    }
                    return false;
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Uses the same coordinate conversion as at down, measured against the stored point.
            // Drifting 50 pixels or more on either axis cancels the long press, and the event is
            // still passed to super.
            float moveX = event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX() - downX;
            float moveY = event.getY() - widget.getTotalPaddingTop() + widget.getScrollY() - downY;

            if (Math.abs(moveX) >= 50 ||
                    Math.abs(moveY) >= 50) {
                cancelLongPress();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelLongPress();
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Removes the pending callback and then every callback and message on this instance's private
     * handler, which only this class posts to.
     */
    public void cancelLongPress() {
        if (pendingLongPress != null) {
            handler.removeCallbacks(pendingLongPress);
        }
        // 清除所有延迟任务
        handler.removeCallbacksAndMessages(null);
        longPressTriggered = false;
    }

    /**
     * As an inner class it reads and sets the outer instance's longPressTriggered flag. It holds
     * the TextView so it can long-click the TextView's parent.
     */
    private class LongPressRunnable implements Runnable {
        private View view;

        LongPressRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (!longPressTriggered) {
                longPressTriggered = true;
                // 尝试触发父控件长按事件
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performLongClick();
                }
            }
        }
    }

    private static LongPressLinkMovementMethod instance;

    /**
     * The shared instance is created on the first call.
     */
    public static LongPressLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new LongPressLinkMovementMethod();
        }
        return instance;
    }

    // 重置状态
    public void reset() {
        // Cancels callbacks and drops the runnable reference, so the runnable no longer holds the
        // last TextView.
        cancelLongPress();
        if (pendingLongPress != null) {
            pendingLongPress = null;
        }
    }
}
