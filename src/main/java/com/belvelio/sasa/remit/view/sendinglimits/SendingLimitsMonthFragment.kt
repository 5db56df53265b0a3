/*
 * Shows the monthly limit in the shared limits layout. When notified, it casts the data to the
 * limits bean, works out monthly use as a percentage of the monthly total, and updates the labels
 * and the ring. Unlike the day and year pages, it does not set the used and remaining captions.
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
 * @Description 发送限额-月
 */
class SendingLimitsMonthFragment : BaseFragment(), SendingLimitsObserver {
    override fun getLayoutId(): Int {
        return R.layout.fragment_sending_limits
    }

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)

    }

    @SuppressLint("SetTextI18n")
    override fun onDataChanged(data: Any) {
        (data as SendingLimitsBean).run {
            // Example: 12000 used of 20000 gives 60.0, shown as 60.00%, with 8000.00 remaining. A
            // null field throws at the !!, and a zero total divides to infinity, or to NaN when
            // both values are zero.
            val count: Float = (cumulativePerMonth!!.toFloat() / totalPerMonth!!.toFloat()) * 100 //百分比
            val remainingData =
                totalPerMonth!!.toFloat() - cumulativePerMonth!!.toFloat()
            val format = String.format("%.2f", count)

            tv_total.text =
                StringUtils2.getString(R.string.text_limit_of_zar) + totalPerMonth + StringUtils2.getString(R.string.text_per_month)
            tv_count.text = "$format%"
            // Both this and String.format above use the default locale, so the decimal separator
            // follows the device setting.
            val dos = DecimalFormat("0.00")
            tv_remaining_data.text = StringUtils2.getString(R.string.text_zar) + dos.format(
                remainingData)
            tv_used_data.text = StringUtils2.getString(R.string.text_zar) + cumulativePerMonth
            view_annulus.setCount(count)
            view_annulus.refresh()

            tv_explain.movementMethod = ScrollingMovementMethod.getInstance()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
