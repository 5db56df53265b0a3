/*
 * Binds each TransactionList entry to one row. convert passes the item to convertItem, which sets
 * the beneficiary name and the status date after a localized label. It also sets a status label
 * whose text and colour both come from RemitStatusHelper, keyed by the status as a string.
 */
package com.belvelio.sasa.remit.view.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.model.TransactionHistoryBean

/**
 * @Description:  交易列表适配器
 *
 */
class TransactionHistoryAdapter(private val layoutResId:Int, private val list: List<TransactionHistoryBean.TransactionList>)
    : BaseQuickAdapter<TransactionHistoryBean.TransactionList, BaseViewHolder>( layoutResId,list){

    override fun convert(helper: BaseViewHolder, item: TransactionHistoryBean.TransactionList) {
        convertItem(helper,item)
    }


    /**
     * Suppressed because the time text is built by joining a localized label with statusDate.
     */
    @SuppressLint("SetTextI18n")
    protected fun convertItem(holder: BaseViewHolder,list: TransactionHistoryBean.TransactionList?){
        holder.getView<TextView>(R.id.tv_title).text=list?.beneficiaryName
        holder.getView<TextView>(R.id.tv_time).text=StringUtils2.getString(R.string.text_updated_time)+list?.statusDate
        //状态
        holder.getView<TextView>(R.id.tv_state).text= StringUtils2.getString(RemitStatusHelper.statusTextMapper(list?.status.toString()))
        // getStatusColor maps the same status string used for the label to a colour resource id,
        // and resources.getColor resolves that id to the colour value.
        holder.getView<TextView>(R.id.tv_state).setTextColor(mContext.resources.getColor(RemitStatusHelper.getStatusColor(list?.status.toString())))

    }
}
