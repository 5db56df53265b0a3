/*
 * Click listener that only dismisses the date picker it was built with; it is attached to that
 * picker's cancel button.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import com.bigkoo.pickerview.TimePickerView

internal class DatePickerCancelListener(private val picker: TimePickerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        picker.dismiss()
    }
}
