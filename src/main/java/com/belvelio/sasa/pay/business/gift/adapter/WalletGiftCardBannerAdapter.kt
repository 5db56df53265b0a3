/*
 * Shows each gift card in the list as an image loaded through ImageUtils, with no tap handling.
 * setCards replaces the list and redraws all rows, and passing null shows nothing.
 */
package com.belvelio.sasa.pay.business.gift.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.business.gift.bean.WalletGiftCardBean

/**
 * @ClassName WalletGiftCardBannerAdapter
 * @Description 卡包适配
 */
class WalletGiftCardBannerAdapter : RecyclerView.Adapter<WalletGiftCardBannerAdapter.ViewHolder>() {

    private var cards: List<WalletGiftCardBean>? = null

    fun setCards(cards: List<WalletGiftCardBean>?) {
        this.cards = cards
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<View>(R.id.image) as ImageView

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_image_gifcard, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount() = cards?.size ?: 0


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        ImageUtils.loadImageWithDefault(holder.imageView, cards!![position].icon)
        // Puts the row index into the image's tag so the view itself carries the position of its
        // card. The tag is rewritten on every bind, which keeps it correct after the holder is
        // recycled.
        holder.imageView.tag = position
    }


}
