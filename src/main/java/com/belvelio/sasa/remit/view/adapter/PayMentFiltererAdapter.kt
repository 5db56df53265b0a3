/*
 * Lists ProductBean.PaymentMethod entries, putting each paymentName into one tv_status text per
 * row. BaseQuickAdapter calls convert for each visible row, and convert forwards to bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProductBean

class PayMentFiltererAdapter(
    private val layout: Int,
    private val list: MutableList<ProductBean.PaymentMethod>
    ) :
    BaseQuickAdapter<ProductBean.PaymentMethod, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: ProductBean.PaymentMethod?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: ProductBean.PaymentMethod?) {
        // The bean must be non-null, because !! throws on a null row.
        helper.getView<TextView>(R.id.tv_status).text = bean!!.paymentName
    }
}
