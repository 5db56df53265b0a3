/*
 * Lays out cards of a fixed size. Each MainBean row gets its CardView set to the itemW by itemH
 * size passed in and its icon height scaled from that width. It then gets its icon resource and
 * title.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.MainBean

class MainAdapter(
    private val layout: Int,
    private val list: MutableList<MainBean>,
    private val itemW: Int,
    private val itemH: Int
) : BaseQuickAdapter<MainBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, bean: MainBean?) {
        bindItem(helper, bean)
    }

    protected fun bindItem(holder: BaseViewHolder, bean: MainBean?) {
        //重置高度
        val clItem = holder.getView<CardView>(R.id.cl_item)
        val cardViewLayoutParams = clItem.layoutParams
        // The size is applied on every bind, so every card takes the given size rather than the
        // one its layout declares.
        cardViewLayoutParams.width = itemW
        cardViewLayoutParams.height = itemH
        clItem.layoutParams = cardViewLayoutParams

        //重置图片比例
        val layoutParams = holder.getView<ImageView>(R.id.iv_icon).layoutParams
        // The icon height follows the card width. For example, itemW 440 gives 440 / 2.2 = 200 px,
        // truncated toward zero.
        layoutParams.height = (itemW / 2.2F).toInt()
        holder.getView<ImageView>(R.id.iv_icon).layoutParams = layoutParams

        // Both the bean and its icon must be non-null, or !! throws.
        holder.getView<ImageView>(R.id.iv_icon).setImageResource(bean!!.icon!!)
        holder.getView<TextView>(R.id.tv_name).text = bean.title
    }
}
