/*
 * Keeps the caret pinned after the last character and swallows a touch-down that arrives within
 * 500 ms of the previous one.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText{

    /**
     * 上次点击时间
     */
    private long lastClickTime = 0;


    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any cursor move or selection made by the user collapses back to a caret at the end of
        // the text.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - lastClickTime;
            // The timestamp is updated even for a swallowed touch. Touches at 0, 300 and 700 ms
            // mean the second and third are both swallowed, since each comes less than 500 ms
            // after the one before.
            if (timeInterval < 500) {
                lastClickTime = currentTime;
                return true; // 返回true表示事件已消费，不再传播
            }
            lastClickTime = currentTime;
        }
        return super.onTouchEvent(event);
    }
}
