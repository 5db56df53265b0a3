/*
 * Binds a sectioned list of TransactionFormBean entries. BaseSectionQuickAdapter sends header
 * entries to convertHead and all other entries to convert, and both pass straight to the bind
 * methods. Those methods fill in the texts and show or hide each row's view_ll view based on its
 * layout position.
 */
package com.belvelio.sasa.remit.view.adapter

import android.view.View
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.TransactionFormBean

/**
 * @Description:  订单详情适配器
 *
 */
class TransactionFormAdapter(private val layoutResId:Int,private val sectionHeadResId:Int, private val list: List<TransactionFormBean>)
    : BaseSectionQuickAdapter<TransactionFormBean, BaseViewHolder>( layoutResId,sectionHeadResId,list){

    override fun convert(helper: BaseViewHolder, item: TransactionFormBean) {
        bindItem(helper,item)
    }
    override fun convertHead(helper: BaseViewHolder, item: TransactionFormBean) {
        bindHead(helper,item)
    }

    protected fun bindHead(h:BaseViewHolder?, item: TransactionFormBean?) {
        h?.setText(R.id.tv_title,item?.header.toString())
        // Shows view_ll on every header except the one at layout position 0, the first row of the
        // list.
        h?.getView<View>(R.id.view_ll)?.visibility=if(h?.layoutPosition!=0)View.VISIBLE else View.GONE
    }
    protected fun bindItem(holder: BaseViewHolder,item: TransactionFormBean?) {
        holder.setText(R.id.tv_item_title,item?.t?.itemKey.toString())
        holder.setText(R.id.tv_item_value,item?.t?.itemValue.toString())
        // Shows view_ll only on the row at the last index of mData, which holds headers and items
        // together; with 5 entries, only position 4 shows it.
        holder.getView<View>(R.id.view_ll)?.visibility=if (holder.layoutPosition== mData.size-1)View.VISIBLE else View.GONE
    }
}
