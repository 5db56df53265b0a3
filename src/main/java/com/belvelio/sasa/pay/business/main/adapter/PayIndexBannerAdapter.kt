/*
 * Shows pay-index banners as a RecyclerView list: setData replaces the whole list, each row
 * inflates item_pay_index_banner and loads that item's bannerUrl into its ImageView, and a tap
 * hands the position and item to an optional OnItemClickListener. onCreateViewHolder and
 * onBindViewHolder only delegate to createBannerViewHolder and bindBanner, so row setup lives in
 * those two methods. The listener is looked up at tap time, so it can be set before or after data
 * arrives.
 */
package com.belvelio.sasa.pay.business.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.business.main.bean.PayIndexBannerData
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener

class PayIndexBannerAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter; setData copies the given elements in, so later changes to the caller's
     * list do not show until setData is called again.
     */
    private val items = ArrayList<PayIndexBannerData>()
    private var listener: OnItemClickListener? = null

    fun setData(datas: List<PayIndexBannerData>) {
        items.clear()
        items.addAll(datas)
        // The whole list is swapped, so every row is refreshed and rebound with its new position.
        notifyDataSetChanged()
    }

    fun getOnItemClickListener(): OnItemClickListener? {
        return listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBannerViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createBannerViewHolder is the only place holders are made.
        val h = holder as BannerViewHolder?
        bindBanner(h!!, position)
    }

    fun createBannerViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pay_index_banner, parent, false)
        return BannerViewHolder(view)
    }

    fun bindBanner(holder: BannerViewHolder, position: Int) {
        ImageUtils.loadImageWithDefault(holder.image, items[position].bannerUrl)
        // The position is captured when the row is bound and stays correct because setData
        // triggers a full rebind.
        holder.itemView.setOnClickListener(object : CustomClickListener() {
            // Left empty, so taps that the base listener treats as fast clicks do nothing.
            override fun onFastClick(v: View) {
            }

            override fun onSingleClick(v: View) {
                listener?.onItemClick(position,items[position])

            }
        })
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, not on every bind.
         */
        val image = itemView.findViewById<ImageView>(R.id.iv_img)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: PayIndexBannerData)
    }
}
