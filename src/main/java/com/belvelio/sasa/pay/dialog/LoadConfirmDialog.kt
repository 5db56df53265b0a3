/*
 * Shows a confirmation popup for loading or unloading money, pairing the entered amount in
 * srcCurrency with the converted amount and rate taken from PayRateModel. The constructor binds
 * the views and sets the type-dependent tip and pay label in initPopup, then onDismissed writes
 * the amounts, rate and currencies. Confirm hands the popup to LoadConfirmListener without
 * dismissing it, and close runs dismissWithAnimation. Type 0 gets the load label and any other
 * value gets the unload label; only type 1 also swaps the pay label and the tip.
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
import com.belvelio.sasa.common.view.PriceCurrencyEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayRateModel
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 充值二次确认
 */
internal class LoadConfirmDialog(context: Activity, anchorView: View?, private var type: Int, private var loadMoney: String, private var srcCurrency: String, private var rateModel: PayRateModel?, listener: LoadConfirmListener?) : BasePopup() {
    private lateinit var offerPop: View
    private var tipText: TextView? = null
    private var loadMoneyText: TextView? = null
    private var currencyText: TextView? = null
    private var rateText: TextView? = null
    private var payLabelText: TextView? = null
    private var loadLabelText: TextView? = null
    private var payMoneyText: TextView? = null
    private var payCurrencyText: TextView? = null
    private var totalEdit: PriceCurrencyEditText? = null
    /**
     * This field is declared above init so its null initializer runs before the constructor
     * assigns it; below init it would overwrite the listener.
     */
    private var listener: LoadConfirmListener? = null

    init {
        this.anchorView = anchorView
        this.activity = context
        this.listener = listener
        initPopup()
        onDismissed()
    }

    private fun onDismissed() {
        loadLabelText?.text = StringUtils2.getString(if (type == 0) R.string.pay_ctrl_load_ else R.string.pay_ctrl_unload)
        // loadMoney is shown exactly as passed in, while the converted amount below is
        // reformatted.
        loadMoneyText?.text = loadMoney
        // The rate line joins the prefix formatted with srcCurrency, then currentRate, a space and
        // cpgCurrency.
        rateText?.text = StringUtils2.getFormattedString(R.string.pay_txt_load_money_rate, srcCurrency) + rateModel?.currentRate + ' ' + rateModel?.cpgCurrency
        // cpgAmount must be a numeric string or BigDecimal throws; a missing or empty amount leaves the
        // field empty. "0.00" keeps two decimals and a zero integer part: "12.5" gives "12.50", "0.5" gives "0.50".
        payMoneyText?.text = rateModel?.cpgAmount?.takeIf { it.isNotEmpty() }?.let { DecimalFormat("0.00").format(BigDecimal(it)) }
        currencyText?.text = srcCurrency
        payCurrencyText?.text = rateModel?.cpgCurrency

        // Unlike payMoneyText, the editable total gets the raw cpgAmount string, so "12.5" stays
        // "12.5" here. Its length cap of 20 is set before the value is written.
        totalEdit?.setMaxLength(20)
        totalEdit?.setCurrencyText(rateModel?.cpgCurrency)
        totalEdit?.setPriceEditText(rateModel?.cpgAmount)
    }

    private fun initPopup() {
        if (anchorView != null && listener != null) {
            offerPop = LayoutInflater.from(activity).inflate(R.layout.dialog_load_confirm, null)
            popupWindow = PopupWindow(offerPop, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            contentView = offerPop.findViewById(R.id.ll_content)
            tipText = offerPop.findViewById(R.id.tv_tip)
            loadMoneyText = offerPop.findViewById(R.id.tv_load_money)
            currencyText = offerPop.findViewById(R.id.tv_currency)
            rateText = offerPop.findViewById(R.id.tv_rate)
            payMoneyText = offerPop.findViewById(R.id.tv_pay_money)
            payCurrencyText = offerPop.findViewById(R.id.tv_pay_currency)
            totalEdit = offerPop.findViewById(R.id.pce_total)
            payLabelText = offerPop.findViewById(R.id.tv_label_pay)
            loadLabelText = offerPop.findViewById(R.id.tv_label_load)

            // The tip always starts as the generic text followed by srcCurrency; type 1 then
            // replaces it entirely with a tip that has no currency appended.
            tipText?.text = StringUtils2.getString(R.string.pay_txt_load_money_currency_tip) + srcCurrency
            if (type == 1) {
                payLabelText?.text = StringUtils2.getString(R.string.common_txt_receive_)
                tipText?.text = StringUtils2.getString(R.string.pay_txt_upload_money_currency_tip)
            }

            offerPop.findViewById<View>(R.id.rl_close).setOnClickListener { dismissWithAnimation() }
            offerPop.findViewById<View>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(this) }
        }
    }

    /**
     * 二次确认点击监听器
     */
    internal interface LoadConfirmListener {
        fun onConfirm(basePopup: LoadConfirmDialog)
    }
}
