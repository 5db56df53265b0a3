/*
 * Shows a popup that displays a red-packet amount and currency and reports whether the balance
 * covers it. initView inflates the layout, wires close and confirm, then bindInfo fills the amount
 * and tip. The balance result is stored in the tip view's tag, which the confirm click reads and
 * passes to onConfirm. The popup never checks or changes the balance itself.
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

/**
 * 红包输入框
 */
class RedPackDialog(context: Activity, parentView: View?, private val info: ConfirmBuilder?, private val listener: OnConfirmListener?) :
    BasePopup() {
    private lateinit var popupView: View
    private var tipText: TextView? = null
    private var amountEdit: PriceCurrencyEditText? = null

    init {
        anchorView = parentView
        this.activity = context
        initView()
    }

    /**
     * Example: price 10.0 with balance 8.0 shows the red "balance not enough" tip and tag false.
     * Price 5.0 with balance 8.0 shows "5.0 " plus the currency and tag true. An equal price and
     * balance count as enough.
     */
    private fun bindInfo() {
        amountEdit?.setPriceEditText(info!!.price.toString())
        amountEdit?.setCurrencyText(info!!.currency)
        if (info!!.price > info!!.balance) {
            tipText!!.setTextColor(activity.resources.getColor(R.color.text_color_red))
            tipText!!.text = StringUtils2.getString(R.string.pay_txt_red_pack_balance_not)
            tipText!!.tag = false
        } else {
            tipText!!.text = "${info.price} ${info.currency}"
            tipText!!.tag = true
        }
    }

    private fun initView() {
        // With no anchor or listener, nothing is inflated, wired or bound.
        if (anchorView == null || listener == null) return

        popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_red_pack, null)
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView = popupView.findViewById<View>(R.id.ll_content)
        tipText = popupView.findViewById(R.id.tv_params1)
        amountEdit = popupView.findViewById(R.id.pcet_amount)

        popupView.findViewById<View>(R.id.rl_close).setOnClickListener { dismissWithAnimation() }
        popupView.findViewById<View>(R.id.tv_confirm).setOnClickListener(View.OnClickListener {
            // The tag is set by bindInfo, which always runs before this click can happen.
            val balanceEnough = tipText!!.tag as Boolean
            listener?.onConfirm(this@RedPackDialog, balanceEnough)
        })
        bindInfo()
    }

    /**
     * price and balance are compared directly as Floats, and price is shown through its toString.
     */
    data class ConfirmBuilder(val price: Float, val currency: String, val balance: Float)

    interface OnConfirmListener {
        fun onConfirm(dialog: RedPackDialog, balanceEnough: Boolean)
    }
}
