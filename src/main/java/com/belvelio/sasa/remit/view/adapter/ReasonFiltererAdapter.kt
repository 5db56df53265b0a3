/*
 * Binds plain strings to tv_status, one per row. The superclass gets layout id 0 and no starting
 * list.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R

class ReasonFiltererAdapter protected constructor() :
    BaseQuickAdapter<String, BaseViewHolder>(0) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, s: String?) {
        // A null string is set as it is, without throwing.
        helper.getView<TextView>(R.id.tv_status).text = s
    }
}
