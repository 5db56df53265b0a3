/*
 * Lists ProductBean entries by productName in a tv_status text, which the supplied layout must
 * contain. convert forwards each visible row to bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProductBean

class ProductFiltererAdapter(
    private val layout: Int,
    private val list: MutableList<ProductBean>
) : BaseQuickAdapter<ProductBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: ProductBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: ProductBean?) {
        // A null bean throws here through !!.
        helper.getView<TextView>(R.id.tv_status).text = bean!!.productName
    }
}
