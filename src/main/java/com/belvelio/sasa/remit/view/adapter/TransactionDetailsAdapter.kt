/*
 * Renders transaction details as pairs of title and value, with a divider under every row except
 * the last. convert forwards each visible row to bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.TransactionDetailListBean

class TransactionDetailsAdapter(
    private val layout: Int,
    private val list: MutableList<TransactionDetailListBean>
) : BaseQuickAdapter<TransactionDetailListBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: TransactionDetailListBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: TransactionDetailListBean?) {
        // The call is null-safe, so a null bean or field reaches setText as null rather than
        // throwing.
        helper.setText(R.id.tv_title, bean?.textTitle)
        helper.setText(R.id.tv_content, bean?.textValue)

        val view = helper.getView<View>(R.id.vv_line)
        // With 3 rows, only position 2 hides its line. The else branch makes a recycled view show
        // its line again.
        if (helper.layoutPosition == (mData.size - 1)) {
            //最后一条线去除
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
        }

    }
}
