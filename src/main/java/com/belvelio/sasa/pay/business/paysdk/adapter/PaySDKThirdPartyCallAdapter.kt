/*
 * Binds each payment option, cast to PaySdkPaymentBean, into a row with a logo, a name line and a
 * selection tick. Rows with balanceSource "1" show the method name and the last four digits of
 * cardNumber. All other rows show a formatted balance with its amount and currency. The selection
 * lives in two places: selectedPosition and the checkedStates array. initCheckedStates must run
 * before any row binds, because convertPaymentView reads checkedStates with !!.
 */
package com.belvelio.sasa.pay.business.paysdk.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.business.paysdk.bean.PaySdkPaymentBean

class PaySDKThirdPartyCallAdapter :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_view_select_pay_method_new) {

    /**
     * -1 means nothing is selected yet, so changeSelection has no previous row to clear or
     * refresh.
     */
    private var selectedPosition = -1

    private var checkedStates: SparseBooleanArray? = null

    override fun convert(helper: BaseViewHolder, item: Any?) {
        convertPaymentView(helper, item as PaySdkPaymentBean?)
    }

    fun selectPosition(position: Int){
        this.selectedPosition = position
        // Unlike changeSelection, this neither clears the previously marked position nor refreshes
        // any row. The put is skipped while checkedStates is null.
        checkedStates?.put(selectedPosition, true)
    }

    fun initCheckedStates(size: Int){
        // The size is only the initial capacity. Any earlier marks are discarded, and positions
        // never put read as false.
        this.checkedStates = SparseBooleanArray(size)
    }

    protected fun convertPaymentView(holder: BaseViewHolder, bean: PaySdkPaymentBean?) {
        ImageUtils.loadImageWithDefault(holder.getView<ImageView>(R.id.iv_logo), bean?.cardIconUrl)

        holder.setText(
            R.id.tv_method_payment_name,
            if ((bean != null && bean.balanceSource == "1")) {
                StringUtils2.getFormattedString(
                    R.string.wallet_txt_payment_method_name_ecocash,
                    bean.paymentMethond,
                    // last four digits of the card number
                    bean.cardNumber?.takeLast(4)
                )
            } else {
                StringUtils2.getFormattedString(
                    R.string.wallet_txt_payment_method_name,
                    StringUtils2.getString(R.string.common_txt_balance),
                    bean?.balanceWithdrawal,
                    bean?.currency
                )
            }
        )

        // A position that was never marked reads false, so its tick stays INVISIBLE.
        holder.getView<ImageView>(R.id.iv_selected).visibility =
            if(checkedStates!![holder.adapterPosition]) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Example: with 2 selected, tapping 5 marks 5 true, marks 2 false and refreshes rows 2 and 5.
     * Tapping the row that is already selected returns without any change.
     */
    fun changeSelection(position: Int) {
        if (selectedPosition == position) {
            return
        }
        checkedStates?.put(position, true)
        if(selectedPosition > -1){
            checkedStates?.put(selectedPosition, false)
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }
}
