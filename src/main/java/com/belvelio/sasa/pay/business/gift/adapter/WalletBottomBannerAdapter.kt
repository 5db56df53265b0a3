/*
 * Shows a row of gift card icons with one marked as selected. The selected row gets a bezel
 * background on its image and a drawable behind tieView, and every other row has both backgrounds
 * cleared. Selection is kept only as an index: setSelectedPosition changes it and redraws every
 * row, and taps reach an OnBannerClickListener as positions. A tap never changes the selection
 * inside the adapter, so the listener must call setSelectedPosition for the highlight to move.
 */
package com.belvelio.sasa.pay.business.gift.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.business.gift.bean.WalletGiftCardBean
import hubert.guide.util.ScreenUtils

/**
 * @ClassName WalletBottomBannerAdapter
 * @Description 礼品卡图标选择适配
 */
class WalletBottomBannerAdapter(private val context: Context) : RecyclerView.Adapter<WalletBottomBannerAdapter.MyViewHolder>() {
    private var bannerList: List<WalletGiftCardBean>? = null
    /**
     * Starts at 0, so the first card is highlighted before any call. An index outside 0 until
     * getItemCount highlights no row.
     */
    private var selectedPosition = 0
    private var paddingPx: Int = 0
    private var listener: OnBannerClickListener? = null

    fun getListener() = listener

    fun setListener(listener: OnBannerClickListener?) {
        this.listener = listener
    }

    fun setBannerList(bannerList: List<WalletGiftCardBean>?) {
        this.bannerList = bannerList
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.iv_btn_img)
        val tieView: ImageView = itemView.findViewById<ImageView>(R.id.iv_gift_card_tie)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        paddingPx = ScreenUtils.dp2px(parent.context, 8)
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_btn_item_image_gifcard, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount() = bannerList?.size ?: 0


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        ImageUtils.loadImageWithDefault(holder.imageView, bannerList!![position].icon)
        // Both branches assign a background, including null for unselected rows. A recycled holder
        // may still carry the selected drawables from an earlier position, and clearing them stops
        // two rows from looking selected.
        holder.imageView.background = if (selectedPosition == position) {
            context.resources.getDrawable(R.drawable.item_bezel_bg)
        } else {
            null
        }

        holder.tieView.background = if (selectedPosition == position) {
            context.resources.getDrawable(R.drawable.icon_gift_card_xuangzhong)
        } else {
            null
        }

        // Each row is bound to its own position. If no listener is set at bind time, the row gets
        // no tap handler until it is bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener {
                getListener()!!.onBannerClick(position)
            }
        }
    }

    interface OnBannerClickListener {
        fun onBannerClick(position: Int)
    }


}
