/*
 * Shows the outcome of a currency exchange. start() packs a success flag and a description into
 * the Intent, and initViews reads them back to pick the status icon and text and to decide whether
 * the description is shown. Failure shows the description, while success blanks it. The OK button
 * only closes the screen.
 */
package com.belvelio.sasa.pay.business.balance

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel

class PayExchangeResultActivity : PayBaseActivity<PayBaseViewModel>() {
    companion object {
        /**
         * 跳转到兑换结果页
         */
        fun start(act: Activity, isSuccess: Boolean, exchangeDesc: String) {
            // These extra keys must match those read in initViews. If either side changes alone,
            // the screen falls back to the failure state with an empty description.
            act.startActivity(Intent(act, PayExchangeResultActivity::class.java)
                    .putExtra("isSuccess", isSuccess)
                    .putExtra("exchange_desc", exchangeDesc))
        }
    }

    override fun getLayoutResId() = R.layout.activity_exchange_result

    override fun initViews() {
        setTitle2(StringUtils2.getString(R.string.pay_txt_currency_exchange))
        // Defaults to false, so a launch without this extra renders the failure state.
        val isSuccess = intent.getBooleanExtra("isSuccess", false)
        val exchangeDesc = intent.getStringExtra("exchange_desc")
        val imgStatus = findViewById<ImageView>(R.id.img_exchange_status)
        val tvStatus = findViewById<TextView>(R.id.tv_sus)
        val tvDesc = findViewById<TextView>(R.id.tv_desc)
        if (isSuccess) {
            imgStatus.setImageResource(R.drawable.common_icon_dialog_success)
            tvStatus.text = StringUtils2.getString(R.string.pay_tip_exchange_sus)
            // Visibility is not touched on success, so the layout's own setting for tv_desc
            // applies.
            tvDesc.text = ""
        } else {
            imgStatus.setImageResource(R.drawable.exchange_failed_icon)
            tvStatus.text = StringUtils2.getString(R.string.pay_tip_exchange_failed)
            tvDesc.text = exchangeDesc
            tvDesc.visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            finish()
        }
    }

}
