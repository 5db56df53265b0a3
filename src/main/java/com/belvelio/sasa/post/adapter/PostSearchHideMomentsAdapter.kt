/*
 * Shows search results for users whose moments can be hidden, one row per SearchHideMomentsInfo,
 * with an avatar, followName and a selection mark. BaseQuickAdapter calls convert for each row,
 * and convert hands off to bindItem. bindItem sends row clicks to a nullable listener together
 * with the item and its holder.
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
 * 功能：搜索隐藏动态用户的结果列表
 */
class PostSearchHideMomentsAdapter(
    private val layout: Int,
    private val context: Context
) : BaseQuickAdapter<SearchHideMomentsInfo, BaseViewHolder>(layout) {

    /**
     * Read when a row is clicked, so it can be set at any time; while it is null, clicks are
     * dropped.
     */
    var itemClickListener: SearchItemClickListener? = null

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
        // The avatar source is always the string form of followId; head is not read here.
        ImageUtils.loadAvatar(icon, item.userId.toString() + "", item.followId.toString())
        name.text = item.followName
        // isSelect is only read here, so a toggle made by the listener needs a rebind before the
        // selector changes.
        selector.isSelected = item.isSelect
        // Replaced on every bind, so a recycled row reports only its current item.
        helper.itemView.setOnClickListener { view ->
            if (itemClickListener != null) {
                itemClickListener!!.onItemClickListener(item, view, helper)
            }
        }
    }
    
    interface SearchItemClickListener {
        fun onItemClickListener(hideMomentsUserInfo: SearchHideMomentsInfo, view: View, holder: BaseViewHolder)
    }
}
