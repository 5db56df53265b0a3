/*
 * Shows a mixed list of payment service entries in a RecyclerView, where title rows and merchant
 * rows use separate layouts and holders. The caller pushes a whole list and a service type through
 * updateServices, which replaces the contents and redraws every row. getItemViewType picks the row
 * kind per position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. Clicks combine the shared serviceType with each entry's accountType to choose which screen
 * opens.
 */
package com.belvelio.sasa.pay.business.biller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.router.PaymentNavigator
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayServicePart
import com.belvelio.sasa.pay.business.biller.PayBillerActivity
import com.belvelio.sasa.pay.business.biller.PayBillerListActivity
import com.belvelio.sasa.pay.business.biller.PayBillerLocalActivity
import kotlinx.android.synthetic.main.item_pay_service.view.iv_img
import kotlinx.android.synthetic.main.item_pay_service.view.tv_desc
import kotlinx.android.synthetic.main.item_pay_service.view.tv_name
import kotlinx.android.synthetic.main.item_pay_service_title.view.tv_all
import kotlinx.android.synthetic.main.item_pay_service_title.view.tv_title

class PayIndexMerchantAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val services = ArrayList<PayServicePart>()

    /**
     * Set only by updateServices and read when a row is clicked, so a later update changes where
     * rows that are already bound will navigate.
     */
    private var serviceType = 0

    /**
     * Copies the entries into the adapter's own list, so later adds or removes on serviceList do
     * not change what is shown, then refreshes all rows at once.
     */
    fun updateServices(serviceList: ArrayList<PayServicePart>, serviceType: Int) {
        this.serviceType = serviceType
        services.clear()
        services.addAll(serviceList)
        notifyDataSetChanged()
    }

    // Entries whose openId is "-1" are section titles
    override fun getItemViewType(position: Int): Int {
        val service = services[position]
        return if (service.openId == "-1") 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 gets the merchant row layout; any other type, which is 1 from getItemViewType,
        // gets the title layout.
        return if (viewType == 0) {
            VH(LayoutInflater.from(context).inflate(R.layout.item_pay_service, parent, false))
        } else
            TVH(LayoutInflater.from(context).inflate(R.layout.item_pay_service_title, parent, false))
    }

    override fun getItemCount(): Int {
        return services.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val service = services[position]
        if (holder is VH) {
            ImageUtils.loadImageWithDefault(holder.itemView.iv_img, service.logoUrl)
            holder.itemView.tv_name.text = service.merchantBrand
            holder.itemView.tv_desc.text = service.businessDescription
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // accountType 1 opens PayBillerLocalActivity with 4 when serviceType is 1, or
                    // starts a transfer by openId when it is 2; other accountTypes open
                    // PayBillerLocalActivity with 5 or PayBillerActivity. A serviceType other than
                    // 1 or 2 makes the click do nothing.
                    if (service.accountType == 1) {
                        if (serviceType == 1) {
                            PayBillerLocalActivity.start(context!!, service, 4)
                        } else if (serviceType == 2) {
                            PaymentNavigator.toTransferByOpenId(service.openId, "", 1)
                        }
                    } else {
                        if (serviceType == 1) {
                            PayBillerLocalActivity.start(context!!, service, 5)
                        } else if (serviceType == 2) {
                            PayBillerActivity.start(context!!, service)
                        }
                    }


                }
            })
        } else if (holder is TVH) {
            holder.itemView.tv_title.text = service.merchantBrand
            holder.itemView.tv_all.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Opens PayBillerListActivity with the title entry's accountType and the
                    // serviceType current at click time.
                    PayBillerListActivity.start(context!!, service.accountType, serviceType)
                }
            })
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
    class TVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
