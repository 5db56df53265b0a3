/*
 * Fills one tv_status text for each ComSheetBean row. The isWantKey flag, fixed at construction,
 * chooses between showing the plain value and the value joined to lastDigits.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ComSheetBean

class CommFiltererAdapter(
    private val isWantKey: Boolean,
    private val layout: Int,
    private val list: MutableList<ComSheetBean>
) : BaseQuickAdapter<ComSheetBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: ComSheetBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: ComSheetBean?) {
        // With isWantKey true, a bean with value "A" and lastDigits "1234" shows "A-1234".
        // Otherwise it shows only "A".
        if (isWantKey) {
            helper.getView<TextView>(R.id.tv_status).text = bean!!.value + "-" + bean.lastDigits
        } else {
            helper.getView<TextView>(R.id.tv_status).text = bean!!.value
        }
    }
}
