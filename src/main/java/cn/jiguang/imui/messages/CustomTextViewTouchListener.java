/*
 * Touch listener for a TextView that tells apart a long press, a tap on a ClickableSpan and a
 * plain tap. A press posts a runnable on its handler after the system long-press timeout; if that
 * fires, the long-click listener runs and the release is ignored. A release before that cancels
 * the pending runnable, maps the touch point to a character offset and runs the span's onClick
 * there, falling back to the click listener.
 */
package cn.jiguang.imui.messages;

import android.os.Handler;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class CustomTextViewTouchListener implements View.OnTouchListener {
    /**
     * True once the long-press runnable has fired; it stays true through the release and is
     * cleared only on the next press or a cancel.
     */
    private boolean isLongPress;
    private MyLongTaskRunnable mLongTaskRunnable;
    private Handler mHandler = new Handler();
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    public CustomTextViewTouchListener(View.OnClickListener onClickListener, View.OnLongClickListener mOnLongClickListener) {
        this.mOnClickListener = onClickListener;
        this.mOnLongClickListener = mOnLongClickListener;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        int action = event.getAction();
        TextView tv = (TextView) widget;
        CharSequence text = tv.getText();

        if (action == MotionEvent.ACTION_DOWN) {
            isLongPress = false;
            mLongTaskRunnable = new MyLongTaskRunnable(widget);
            mHandler.postDelayed(mLongTaskRunnable, ViewConfiguration.getLongPressTimeout());

        } else if (action == MotionEvent.ACTION_UP && !isLongPress) {
            reset();

            if (text instanceof Spanned) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll: a touch at x = 50 with 16 px left padding and no scroll lands at 34 in
                // the text layout.
                x -= tv.getTotalPaddingLeft();
                y -= tv.getTotalPaddingTop();
                x += tv.getScrollX();
                y += tv.getScrollY();

                Layout layout = tv.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range returns the spans covering that offset; only the first is
                // clicked.
                ClickableSpan[] link = ((Spanned) text).getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    link[0].onClick(tv);
                } else if (mOnClickListener != null) {
                    mOnClickListener.onClick(widget);
                }

            } else if (mOnClickListener != null) {
                mOnClickListener.onClick(widget);
            }

        } else if (action == MotionEvent.ACTION_CANCEL) {
            reset();
        }

        // Returning true for every event keeps the TextView's own onTouchEvent, and with it its
        // built-in click and link handling, from running.
        return true;
    }

    private void reset() {

        if (mLongTaskRunnable != null) {
            mHandler.removeCallbacks(mLongTaskRunnable);
            mLongTaskRunnable = null;
        }

        isLongPress = false;

        // Also clears anything else queued on this handler, not only the long-press runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    private class MyLongTaskRunnable implements Runnable {
        private View mView;


        MyLongTaskRunnable(View view) {
            mView = view;
        }

        @Override
        public void run() {

            // Keeps the long-click listener from running twice for one press.
            if (isLongPress) {
                return;
            }

            isLongPress = true;
            //长按
            mOnLongClickListener.onLongClick(mView);
        }
    }


}
