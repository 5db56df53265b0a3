/*
 * Intro screen for linking a card. Its button opens PaySelectBankTypeActivity, and this screen
 * stays on the back stack because it is not finished.
 */
package com.belvelio.sasa.pay.business.link

import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel
import kotlinx.android.synthetic.main.activity_link_tip.*

class PayLinkTipActivity : PayBaseActivity<PayBaseViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_link_tip

    override fun initViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.wallet_txt_bind))
        tv_add.setOnClickListener {
            PaySelectBankTypeActivity.start(this)
        }
    }
}
