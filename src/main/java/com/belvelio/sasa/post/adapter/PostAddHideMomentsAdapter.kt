/*
 * Shows each candidate user as a row with an avatar, a name and a selection mark, for picking
 * users whose moments are hidden. BaseQuickAdapter calls convert once per row, and convert hands
 * off to bindItem. bindItem picks a fallback when a field is null, copies isSelect to the
 * selector, and sends row clicks to itemClickListener together with the item and its holder.
 */
package com.belvelio.sasa.post.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.business.bean.SearchHideMomentsInfo

/**
 * 功能：添加隐藏动态用户时的可选用户列表
 */
class PostAddHideMomentsAdapter(private val layout: Int, private val context: Context) : BaseQuickAdapter<SearchHideMomentsInfo, BaseViewHolder>(layout) {
    /**
     * This is read when a row is clicked, not when it is bound, so a listener set after rows are
     * shown still works; while it is null, clicks do nothing.
     */
    var itemClickListener: ItemClickListener? = null

    override fun convert(helper: BaseViewHolder, item: SearchHideMomentsInfo) {
        bindItem(helper, item)
    }

    /**
     * 绑定头像、名称、选中状态及点击事件
     */
    protected fun bindItem(helper: BaseViewHolder, item: SearchHideMomentsInfo) {
        val icon = helper.getView<View>(R.id.post_hide_moments_user_icon) as CircleImageView
        val selector = helper.getView<View>(R.id.post_hide_moments_user_selector) as ImageView
        val name = helper.getView<View>(R.id.post_hide_moments_user_name) as TextView
        // When head is null, the string form of followId is passed to loadAvatar in its place.
        if (item.head == null) {
            ImageUtils.loadAvatar(icon, item.userId, item.followId.toString())
        } else {
            ImageUtils.loadAvatar(icon, item.userId, item.head)
        }
        // When nick is null, the row shows followName instead.
        if (item.nick == null) {
            name.text = item.followName
        } else {
            name.text = item.nick
        }
        // The adapter never changes isSelect, so a listener that toggles it must have the row
        // rebound before the selector updates.
        selector.isSelected = item.isSelect
        // Each bind replaces the click handler, so a recycled row reports only the item it holds
        // now.
        helper.itemView.setOnClickListener { view ->
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(item, view, helper)
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(hideMomentsUserInfo: SearchHideMomentsInfo, view: View, holder: BaseViewHolder)
    }
}
