/*
 * Shows each Item as a name line taken from Text and a content line taken from Description in the
 * given layout. convert forwards each visible row to bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.Item

class InteractiveAdapter(
    private val layout: Int,
    private val list: MutableList<Item>
) : BaseQuickAdapter<Item, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: Item?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: Item?) {
        // A null item throws here through !!, before either text is set.
        helper.getView<TextView>(R.id.tv_name).text = item!!.Text
        helper.getView<TextView>(R.id.tv_content).text = item.Description
    }
}
