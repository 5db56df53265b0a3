/*
 * Shows the success screen after a bank binding, or after an exchange when started with fromType
 * 1, and closes itself when OK is tapped.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel

class PayLinkBankDoneActivity: PayBaseActivity<PayBaseViewModel>() {
    private var fromType = 0

    override fun getLayoutResId() = R.layout.activity_pay_link_bank_done

    override fun initViews() {
        setTitle2(StringUtils2.getString(R.string.wallet_txt_bind))

        // Any value other than 1 keeps the binding title and leaves tv_sus and tv_desc as the
        // layout sets them. That includes the default 0 used when the extra is missing.
        fromType = intent.getIntExtra("fromType", 0)
        // fromType 1 reuses this screen to report a finished exchange
        if(fromType == 1) {
            setTitle2(StringUtils2.getString(R.string.common_ctrl_exchange))
            findViewById<TextView>(R.id.tv_sus).setText(StringUtils2.getString(R.string.pay_tip_exchange_sus))
            findViewById<TextView>(R.id.tv_desc).setText(StringUtils2.getString(R.string.pay_tip_exchange_sus_desc))
        }

        // No result is returned; finishing goes back to whatever activity lies below this one in
        // the task.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            finish()
        }
    }

    companion object DoneLauncher {
        /**
         * Callers choose the message set through fromType; PayLinkBankActivity passes 0 after a
         * successful binding.
         */
        fun start(act: Activity, fromType: Int) {
            act.startActivity(Intent(act, PayLinkBankDoneActivity::class.java)
                .putExtra("fromType", fromType))
        }
    }
}
