/*
 * Shows a confirmation popup for a load, unload or transfer, chosen by the type in TransferInfo.
 * initPopup inflates and binds the views and, only when both anchorView and listener are non-null,
 * calls onDismissed. onDismissed picks the labels and visible rows by type, then writes the
 * amount, currency and the two parameter values. Close runs dismissWithAnimation, while confirm
 * hands the popup to PayLoadConfirmListener and leaves dismissal to it.
 */
package com.belvelio.sasa.pay.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.belvelio.sasa.common.base.BasePopup
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.view.PriceCurrencyEditText
import com.belvelio.sasa.pay.R

/**
 * 充值、提现、转账确认弹窗
 */
internal class PayLoadUnloadDialog(context: Activity, anchorView: View?, private val info: TransferInfo?, listener: PayLoadConfirmListener?) : BasePopup() {
    private lateinit var offerPop: View
    private var titleText: TextView? = null
    private var title1Text: TextView? = null
    private var paramsLabel1: TextView? = null
    private var params1Text: TextView? = null
    private var paramsLabel2: TextView? = null
    private var params2Text: TextView? = null
    private var amountEdit: PriceCurrencyEditText? = null

    private var gapView: View? = null /*间隙*/
    private var transferView: View? = null /*转移*/
    private var imageView: ImageView? = null
    private var toNameText: TextView? = null
    private var rlParams1: View? = null
    private var rlParams2: View? = null /*params2View*/

    /**
     * This field is declared above init, so its null initializer runs before the constructor
     * assigns the listener; placed below init it would reset it to null.
     */
    private var listener: PayLoadConfirmListener? = null

    init {
        this.anchorView = anchorView
        this.activity = context
        this.listener = listener
        initPopup()
    }

    /**
     * info is read with !!, so it must be non-null whenever the views are bound. After this check,
     * info is smart-cast, so the later reads need no !!.
     */
    private fun onDismissed() {
        // Types 0 and 1 differ only in their strings. Both keep the title rows and the second
        // parameter row, and hide only the first parameter row.
        if (info!!.type == 0) {
            titleText?.text = activity.getText(R.string.pay_txt_load_amount)
            title1Text?.text = activity.getText(R.string.pay_txt_payment_details)
            paramsLabel1?.text = activity.getText(R.string.pay_txt_fee_charge)
            paramsLabel2?.text = activity.getText(R.string.common_txt_from_)

            rlParams1?.visibility = View.GONE
        }
        else if (info.type == 1) {
            titleText?.text = activity.getText(R.string.pay_txt_unload_amount)
            title1Text?.text = activity.getText(R.string.pay_txt_unload_details)
            paramsLabel1?.text = activity.getText(R.string.pay_txt_fee_charge)
            paramsLabel2?.text = activity.getText(R.string.pay_txt_recipient_account)
            rlParams1?.visibility = View.GONE
        }
        else {
            title1Text?.text = activity.getText(R.string.pay_txt_transfer_detail)
            paramsLabel1?.text = activity.getText(R.string.pay_txt_fee_charge)

            transferView?.visibility = View.VISIBLE
            toNameText?.text = info.toName
            ImageUtils.loadImageWithDefault(imageView, info.imageID)

            titleText?.visibility = View.GONE
            rlParams1?.visibility = View.GONE
            rlParams2?.visibility = View.GONE
            title1Text?.visibility = View.GONE
            gapView?.visibility = View.GONE
        }
        // These lines run for every type, so values are written even into rows that are hidden. A
        // null price, currency or parameter is passed straight through.
        amountEdit?.setPriceEditText(info.price)
        amountEdit?.setCurrencyText(info.currency)
        params1Text?.text = info.params1
        params2Text?.text = info.params2
    }

    private fun initPopup() {
        if (anchorView != null && listener != null) {
            offerPop = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_load_unload, null)
            popupWindow = PopupWindow(offerPop, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            contentView = offerPop.findViewById(R.id.ll_content)
            titleText = offerPop.findViewById(R.id.tv_title)
            title1Text = offerPop.findViewById(R.id.tv_title1)
            paramsLabel1 = offerPop.findViewById(R.id.tv_label_params1)
            params1Text = offerPop.findViewById(R.id.tv_params1)
            paramsLabel2 = offerPop.findViewById(R.id.tv_label_params2)
            params2Text = offerPop.findViewById(R.id.tv_params2)
            amountEdit = offerPop.findViewById(R.id.pcet_amount)
            rlParams1 = offerPop.findViewById(R.id.rl_params1)

            gapView = offerPop.findViewById(R.id.view_params_gap)
            transferView = offerPop.findViewById(R.id.rl_transfer)
            toNameText = offerPop.findViewById(R.id.tv_to_name)
            imageView = offerPop.findViewById(R.id.iv_img)
            rlParams2 = offerPop.findViewById(R.id.rl_params2)

            offerPop.findViewById<View>(R.id.rl_close).setOnClickListener { dismissWithAnimation() }
            offerPop.findViewById<View>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(this) }

            onDismissed()
        }
    }

    /**
     * 点击监听器
     */
    internal interface PayLoadConfirmListener {
        fun onConfirm(basePopup: PayLoadUnloadDialog)
    }

    class TransferInfo(val type: Int, val price: String?, val currency: String?, val params1: String?, val params2: String?, private val userID: String?, val imageID: String?, val toName: String?) {
        /**
         * This constructor fills userID, imageID and toName with empty strings. That is enough for
         * types 0 and 1, because only the transfer branch reads imageID and toName.
         */
        constructor(type: Int, price: String?, currency: String?, params1: String?, params2: String?):
                this(type, price, currency, params1, params2, "", "", "")
    }
}
