/*
 * Shows the yearly limit. When notified, it casts the data to the limits bean, works out yearly
 * use as a percentage of the yearly total, and fills the total, percentage, used and remaining
 * labels along with the ring. It also sets the yearly used and remaining captions, since the
 * layout is shared with the day and month pages.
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
 * @Description 发送限额-年
 */
class SendingLimitsYearFragment : BaseFragment(), SendingLimitsObserver {
    override fun getLayoutId(): Int {
        return R.layout.fragment_sending_limits
    }

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)

    }

    @SuppressLint("SetTextI18n")
    override fun onDataChanged(data: Any) {
        (data as SendingLimitsBean).run {
            // Example: 30000 used of 120000 gives 25.0, shown as 25.00% with 90000.00 remaining.
            // Use above the total gives over 100 and a full ring, and a negative remaining amount
            // prints with a minus sign.
            val count: Float = (cumulativePerYear!!.toFloat() / totalPerYear!!.toFloat()) * 100 //百分比
            val remainingData =
                totalPerYear!!.toFloat() - cumulativePerYear!!.toFloat()
            val format = String.format("%.2f", count)

            tv_total.text =
                StringUtils2.getString(R.string.text_limit_of_zar) + totalPerYear + StringUtils2.getString(R.string.text_per_year)
            tv_count.text = "$format%"
            val dos = DecimalFormat("0.00")
            tv_remaining_data.text =StringUtils2.getString(R.string.text_zar) + dos.format(
                remainingData)
            // The used amount is joined as it is, without the two-decimal formatting applied to
            // the remaining amount.
            tv_used_data.text =StringUtils2.getString(R.string.text_zar) + cumulativePerYear
            view_annulus.setCount(count)
            view_annulus.refresh()

            tv_used.text =StringUtils2.getString(R.string.text_used_year)
            tv_remaining.text =StringUtils2.getString(R.string.text_remaining_year)
            // Lets the explanation text scroll within its own bounds when it is longer than the
            // view.
            tv_explain.movementMethod = ScrollingMovementMethod.getInstance()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
