/*
 * Shows a transaction detail screen with the pay title bar, a help icon on its right and the
 * progress view set to step 1.
 */
package com.belvelio.sasa.pay.business.balance

import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel
import kotlinx.android.synthetic.main.activity_pay_transaction_detail.*

/**
 * 交易明细
 */
class PayTransactionDetailActivity : PayBaseActivity<PayBaseViewModel>() {
    override fun getLayoutResId(): Int = R.layout.activity_pay_transaction_detail

    override fun initViews() {
        showPayTitleBar()
        payTitleBar.setRightIcon(R.drawable.pay_icon_help)
        setTitleFromRes(R.string.pay_txt_transaction_details)

        // The step is fixed at 1; no intent data is read to choose it.
        process_view.setProcess(1)
    }
}
