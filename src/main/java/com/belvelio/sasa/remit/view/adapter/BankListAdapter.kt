/*
 * Binds each BankBean in the given list to one row of the supplied layout and shows only the bank
 * name. BaseQuickAdapter calls convert for each visible row, and convert forwards to bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BankBean

class BankListAdapter(
    private val layout: Int,
    private val list: MutableList<BankBean>
) : BaseQuickAdapter<BankBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: BankBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: BankBean?) {
        // The bean must be non-null, because !! throws on a null row.
        helper.getView<TextView>(R.id.bankNameTv).text = bean!!.bankName
    }
}
