/*
 * Lists beneficiaries with a type badge, a name and an ID, and forwards two kinds of tap to
 * listeners the caller sets after construction. A tap on the delete icon goes to menuListener with
 * the row's SwipeMenuView and position. A tap on the main area goes to itemListener. Either
 * listener may stay null, in which case that tap does nothing.
 */
package com.belvelio.sasa.remit.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.SwipeMenuView
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BeneficiaryBean

class RecipientAdapter(
    private val layout: Int,
    private val list: MutableList<BeneficiaryBean.BeneficiaryList>
) : BaseQuickAdapter<BeneficiaryBean.BeneficiaryList, BaseViewHolder>(layout, list) {
    /**
     * Both listeners are read when a tap happens, not at bind time, so they can be set or swapped
     * after rows are shown.
     */
    var menuListener: MenuClickListener? = null
    var itemListener: ItemClickListener? = null

    override fun convert(helper: BaseViewHolder, item: BeneficiaryBean.BeneficiaryList?) {
        bindItem(helper, item)
    }

    protected fun bindItem(
        holder: BaseViewHolder,
        recipient: BeneficiaryBean.BeneficiaryList?
    ) {
        // The badge text comes from StringUtils2.recipientTypeText applied to recipientType.
        // recipient must be non-null, or !! throws.
        holder.getView<TextView>(R.id.nameBgTv).text =
            StringUtils2.recipientTypeText(recipient!!.recipientType)
        holder.getView<TextView>(R.id.nameTextTv).text = recipient.name
        // For id 42 this shows "ID: 42".
        holder.getView<TextView>(R.id.idTextTv).text = "ID: ${recipient.id}"
        // Click handlers are attached again on every bind, so a recycled row reports its current
        // recipient. layoutPosition is read at click time, giving the row's position at that
        // moment.
        holder.getView<ImageView>(R.id.iv_del).setOnClickListener {
            menuListener?.onMenuClick(
                recipient,
                holder.getView(R.id.smv_menu),
                holder.layoutPosition
            )
        }
        holder.getView<View>(R.id.itemMainView).setOnClickListener {
            itemListener?.onItemClick(recipient)
        }
    }

    interface MenuClickListener {
        fun onMenuClick(item: BeneficiaryBean.BeneficiaryList, menuView: SwipeMenuView, position: Int?)
    }

    interface ItemClickListener {
        fun onItemClick(item: BeneficiaryBean.BeneficiaryList)
    }
}
