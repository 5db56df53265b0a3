/*
 * An EditText that keeps the cursor at the end of its text and consumes a second tap that lands
 * within 500 ms of the previous one.
 */
package com.belvelio.sasa.remit.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

class MyEditText : AppCompatEditText {

    private var lastTouchTime: Long = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)



    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Any selection change, whether from a tap or a key, is moved back to the end, so text is
        // only added or deleted at the end.
        setSelection(text!!.length)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val currentTime = System.currentTimeMillis()
            // Example: taps at 1000 and 1300 ms, so the second is consumed. The time still
            // updates, so a third tap at 1700 ms is consumed too.
            if ((currentTime - lastTouchTime) < 500) {
                // 处理两次快速点击
                lastTouchTime = currentTime
                return true // 返回true表示已处理事件，阻止默认行为
            }
            lastTouchTime = currentTime
        }
        return super.onTouchEvent(event)
    }


}
