/*
 * Shows a list of currencies, each row holding a name and an icon loaded through ImageUtils, and
 * passes taps to an OnItemClickListener with the tapped row's name and position. setListData
 * replaces the whole list and redraws every row.
 */
package com.belvelio.sasa.pay.business.gift.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.bean.giftcard.redEnvelopeBean
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.pay.R

/**
 * @Description: 弹窗币种适配
 */
class DialogCurrencyAdapter(private val context: Context) : RecyclerView.Adapter<DialogCurrencyAdapter.MyViewHolder>() {

    /**
     * Null until setListData is called. getItemCount then reports zero, so RecyclerView never asks
     * to bind a row while the list is null.
     */
    private var listData: ArrayList<redEnvelopeBean.SupportedCurrencieListBean>? = null
    private var listener: OnItemClickListener? = null

    fun getListener() = listener

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }


    /**
     * Keeps the given list as it is and redraws all rows. Passing null empties the view.
     */
    fun setListData(listData: ArrayList<redEnvelopeBean.SupportedCurrencieListBean>?) {
        this.listData = listData
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_currency)
        val iconView: CircleImageView = itemView.findViewById<CircleImageView>(R.id.iv_currency_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_btn_item_currency, parent, false)
        return MyViewHolder(view)
    }


    override fun getItemCount() = listData?.size ?: 0


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.nameView.text = listData!![position].name
        ImageUtils.loadImageWithDefault(holder.iconView, listData!![position].icon)

        // The tap handler is attached only if a listener exists when the row is bound, so
        // setListener has to come before the rows are shown for taps to be reported.
        if (listener != null) {
            holder.itemView.setOnClickListener {
                // The listener is read again at tap time, so a listener swapped in after binding
                // is the one called. The position is the one captured when the row was bound.
                getListener()!!.onItemClick(listData!![position].name, position)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(name: String, position: Int)
    }


}
