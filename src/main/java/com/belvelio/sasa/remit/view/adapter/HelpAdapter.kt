/*
 * Drives a sectioned list of HelpBean entries. The base adapter sends header beans to convertHead
 * and content beans to convert, which fill tv_title and tv_item in their own layouts.
 */
package com.belvelio.sasa.remit.view.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.HelpBean

class HelpAdapter(
    private val layout: Int,
    private val sectionHeadResId: Int,
    private val list: MutableList<HelpBean>
) :
    BaseSectionQuickAdapter<HelpBean, BaseViewHolder>(layout, sectionHeadResId, list) {

    override fun convert(helper: BaseViewHolder, item: HelpBean?) {
        bindItem(helper, item)
    }

    override fun convertHead(helper: BaseViewHolder, item: HelpBean?) {
        bindHeader(helper, item)
    }


    protected fun bindItem(helper: BaseViewHolder, bean: HelpBean?) {
        // The call chain is null-safe, so a missing bean or value is passed through as null
        // instead of throwing.
        helper.setText(R.id.tv_item, bean?.t?.item)
    }

    protected fun bindHeader(helper: BaseViewHolder?, bean: HelpBean?) {

        // Kotlin's nullable toString turns a null bean or header into the text "null".
        helper?.setText(R.id.tv_title, bean?.header.toString())
    }
}
