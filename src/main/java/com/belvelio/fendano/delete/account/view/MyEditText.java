/*
 * An edit text that keeps the cursor after the last character and swallows touch-downs that follow
 * the previous one too closely.
 */
package com.belvelio.fendano.delete.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * description: 光标固定在末尾，并忽略过快的连续点击
 */
public class MyEditText extends AppCompatEditText {
    private long lastTouchTime = 0;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every selection change, including a tap in the middle of the text, is undone by moving the
     * cursor back to the end.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //获取内容长度
        int length = getText().length();
        //光标强制为输入内容末尾
        setSelection(length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // lastTouchTime is updated even when a tap is swallowed, so a steady run of taps less than
        // 500 ms apart stays blocked. Downs at t, t+300 and t+700 ms let only the first through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastTouchTime;
            if (timeDiff < 500) { // 连续点击事件的时间间隔（毫秒）
                lastTouchTime = currentTime;
                return true; // 返回 true 表示事件已被处理
            }
            lastTouchTime = currentTime;
        }
        return super.onTouchEvent(event);
    }
}
