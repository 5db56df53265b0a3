/*
 * Shows a popup that lists four prepared strings from a ConfirmBuilder (pay, receive, rate and
 * fee), with close and confirm buttons. initPopup inflates and binds the views and only then calls
 * onDismissed to fill them. Nothing is inflated or filled unless both anchorView and listener are
 * non-null.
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
import com.belvelio.sasa.pay.R

/**
 * 支付汇率展示
 */
internal class PayExchangeDialog(context: Activity, anchorView: View?, private var details: ConfirmBuilder?, listener: PayConfirmListener?) : BasePopup() {
    private lateinit var offerPop: View
    private var payText: TextView? = null
    private var receiveText: TextView? = null
    private var rateText: TextView? = null
    private var feeText: TextView? = null
    /**
     * The value is assigned in its initializer, which runs before the init block, so initPopup
     * already sees the listener.
     */
    private var listener: PayConfirmListener? = listener
    init {
        this.anchorView = anchorView
        this.activity = context
        initPopup()
    }

    /**
     * Each field is read with !!, so details must be non-null whenever the views are bound. The
     * strings are shown as given, without formatting.
     */
    private fun onDismissed() {
        payText?.text = details!!.pay
        receiveText?.text = details!!.receive
        rateText?.text = details!!.rate
        feeText?.text = details!!.fee
    }

    private fun initPopup() {
        if (anchorView != null && listener != null) {
            offerPop = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_exchange, null)
            popupWindow = PopupWindow(offerPop, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            contentView = offerPop.findViewById(R.id.ll_content)

            payText = offerPop.findViewById(R.id.tv_pay)
            receiveText = offerPop.findViewById(R.id.tv_receive)
            rateText = offerPop.findViewById(R.id.tv_rate)
            feeText = offerPop.findViewById(R.id.tv_fee)

            offerPop.findViewById<View>(R.id.rl_close).setOnClickListener { dismissWithAnimation() }
            offerPop.findViewById<View>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(this) }

            onDismissed()
        }
    }

    /**
     * It carries display-ready text only; this popup does no conversion or rounding on it.
     */
    data class ConfirmBuilder(val pay: String, val receive: String, val rate: String, val fee: String)
    /**
     * 点击监听器
     */
    internal interface PayConfirmListener {
        fun onConfirm(basePopup: PayExchangeDialog)
    }
}
