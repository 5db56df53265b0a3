/*
 * Builds profile menu rows made of an icon, a title and content, and styles the final row apart
 * from the rest: its title turns red and its divider is hidden. The title's own colours are cached
 * on the view, so a recycled row can get them back.
 */
package com.belvelio.sasa.remit.view.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProfileItemBean

class ProfileAdapter(
    private val layout: Int,
    private val list: MutableList<ProfileItemBean>
) : BaseQuickAdapter<ProfileItemBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: ProfileItemBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: ProfileItemBean?) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        helper.getView<TextView>(R.id.tv_content).text = bean?.content
        tvTitle.text = bean!!.title
        val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
        // bean.icon is used as a drawable resource id and set as the background, not as the image.
        ivIcon.background = mContext.resources.getDrawable(bean.icon)
        // Saves the title's layout colours once, on the first bind of this view, under the key
        // R.id.tv_title. Later binds reuse the saved list.
        if (tvTitle.getTag(R.id.tv_title) == null) tvTitle.setTag(R.id.tv_title, tvTitle.textColors)
        // With 5 items, only layoutPosition 4 takes this branch.
        if (mData.size - 1 == helper.layoutPosition) {
            tvTitle.setTextColor(mContext.resources.getColor(R.color.text_color_red4))
            helper.getView<View>(R.id.line1).visibility = View.GONE
        } else {
            // Restoring the colours here undoes the red left on a view recycled from the last row.
            tvTitle.setTextColor(tvTitle.getTag(R.id.tv_title) as ColorStateList)
            helper.getView<View>(R.id.line1).visibility = View.VISIBLE
        }
    }
}
