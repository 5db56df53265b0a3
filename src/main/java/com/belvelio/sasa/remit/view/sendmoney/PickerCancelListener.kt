/*
 * Dismisses the time picker given at construction when the attached view is clicked.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import com.bigkoo.pickerview.TimePickerView

/**
 * Class: 按钮监听事件
 */
internal class PickerCancelListener(private val pvTime: TimePickerView) : View.OnClickListener {
    override fun onClick(v: View) {
        pvTime.dismiss()
    }
}
