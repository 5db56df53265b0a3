/*
 * Shows the daily limit. When notified, it casts the data to the limits bean, works out daily use
 * as a percentage of the daily total, and fills the total, percentage, used and remaining labels
 * and the ring. The same layout serves the month and year pages, so this page also sets its own
 * used and remaining captions.
 */
package com.belvelio.sasa.remit.view.sendinglimits

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import com.belvelio.sasa.common.base.BaseFragment
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.SendingLimitsBean
import kotlinx.android.synthetic.main.fragment_sending_limits.*
import java.text.DecimalFormat

/**
 * @Description 发送限额-天
 */
class SendingLimitsDayFragment : BaseFragment(), SendingLimitsObserver {
    override fun getLayoutId(): Int {
        return R.layout.fragment_sending_limits
    }

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)

    }

    @SuppressLint("SetTextI18n")
    override fun onDataChanged(data: Any) {
        (data as SendingLimitsBean).run {
            // Example: 1500 used of 5000 gives 30.0, shown as 30.00% and drawn as a 108 degree
            // arc, since the ring's maximum stays at 100. A null field throws at the !!, and a
            // zero total makes the float division give infinity, or NaN when both values are zero.
            val count: Float = (cumulativePerDay!!.toFloat() / totalPerDay!!.toFloat()) * 100 //百分比
            val remainingData =
                totalPerDay!!.toFloat() - cumulativePerDay!!.toFloat()
            val format = String.format("%.2f", count)

            tv_total.text =
                StringUtils2.getString(R.string.text_limit_of_zar) + totalPerDay + StringUtils2.getString(R.string.text_per_day)
            tv_count.text = "$format%"
            val dos = DecimalFormat("0.00")
            tv_remaining_data.text =StringUtils2.getString(R.string.text_zar) + dos.format(
                remainingData)
            tv_used_data.text =StringUtils2.getString(R.string.text_zar) + cumulativePerDay
            // The ring only stores the new count, so the refresh call that follows is what redraws
            // it.
            view_annulus.setCount(count)
            view_annulus.refresh()


            tv_used.text =StringUtils2.getString(R.string.text_used_day)
            tv_remaining.text = StringUtils2.getString(R.string.text_remaining_day)

            tv_explain.movementMethod = ScrollingMovementMethod.getInstance()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
