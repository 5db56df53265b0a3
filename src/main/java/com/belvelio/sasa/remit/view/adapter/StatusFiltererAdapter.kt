/*
 * Lists status strings from the given list, one per row, writing each into the tv_status text of
 * the supplied layout through convert and bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R

class StatusFiltererAdapter(
    private val layout: Int,
    private val list: MutableList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, s: String?) {
        // A null entry is set as it is, without throwing.
        helper.getView<TextView>(R.id.tv_status).text = s
    }
}
