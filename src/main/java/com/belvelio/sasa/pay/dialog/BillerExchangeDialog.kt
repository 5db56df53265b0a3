/*
 * Shows a popup that converts a bill amount from srcCurrency to targetCurrency at a given rate and
 * asks the user to confirm. The constructor binds the views in initPopup and then fills them in
 * onDismissed. The close button runs dismissWithAnimation, and the confirm button hands the popup
 * to ExchangeConfirmListener. Views are bound only when both anchorView and listener are non-null.
 */
package com.belvelio.sasa.pay.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.belvelio.sasa.common.base.BasePopup
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R

/**
 * 账单支付汇率展示
 */
internal class BillerExchangeDialog(context: Activity, anchorView: View?, private var amount: Float, private var srcCurrency: String,
                                    private var targetCurrency: String, private var rate: Float, listener: ExchangeConfirmListener?) : BasePopup() {
    private lateinit var offerPop: View
    private var loadMoneyEdit: PriceEditText? = null /*充值金额*/
    private var currencyText: TextView? = null
    private var rateText: TextView? = null
    private var payMoneyEdit: PriceEditText? = null /*支付金额*/
    private var payCurrencyText: TextView? = null
    /**
     * This field is declared above the init block, so its null initializer runs first and the
     * assignment in init is kept; moving it below init would reset the listener to null.
     */
    private var listener: ExchangeConfirmListener? = null

    init {
        this.anchorView = anchorView
        this.activity = context
        this.listener = listener
        // Binding must come before filling, because while the views are still null every ?. in
        // onDismissed skips and the popup stays blank.
        initPopup()
        onDismissed()
    }

    private fun onDismissed() {
        // The converted amount is multiplied as Float and widened to Double for formatting; for
        // example, amount 10 and rate 1.5 pass 15.0 to formatAmount.
        loadMoneyEdit?.setText(StringUtils2.formatAmount((amount * rate).toDouble()))
        rateText?.text = StringUtils2.getFormattedString(R.string.pay_txt_load_money_rate, srcCurrency) + rate + " " + targetCurrency
        // The original amount uses Float.toString, so 10f appears as "10.0" with no amount
        // formatting.
        payMoneyEdit?.setText(amount.toString())
        currencyText?.text = targetCurrency
        payCurrencyText?.text = srcCurrency
    }

    private fun initPopup() {
        if (anchorView != null && listener != null) {
            offerPop = LayoutInflater.from(activity).inflate(R.layout.dialog_biller_exchange, null)
            popupWindow = PopupWindow(offerPop, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            contentView = offerPop.findViewById(R.id.ll_content)
            loadMoneyEdit = offerPop.findViewById(R.id.tv_load_money)
            currencyText = offerPop.findViewById(R.id.tv_currency)
            rateText = offerPop.findViewById(R.id.tv_rate)
            payMoneyEdit = offerPop.findViewById(R.id.tv_pay_money)
            payCurrencyText = offerPop.findViewById(R.id.tv_pay_currency)

            offerPop.findViewById<View>(R.id.rl_close).setOnClickListener { dismissWithAnimation() }
            offerPop.findViewById<View>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(this) }
        }
    }

    /**
     * 二次确认点击监听器
     */
    internal interface ExchangeConfirmListener {
        fun onConfirm(basePopup: BillerExchangeDialog)
    }
}
