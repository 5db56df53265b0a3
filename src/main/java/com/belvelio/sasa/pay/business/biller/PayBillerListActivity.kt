/*
 * Shows a paged list of merchants or billers with pull-to-refresh and load-more. start puts "type"
 * and, optionally, "merchantType" into the intent, and initViews reads them back. Refresh resets
 * page to 1 and load-more increments it, and both then call loadData, which requests that page
 * from the view model using the stored country ISO. The serviceList observer either replaces or
 * appends to the shared list and notifies the adapter. A tap on pay picks a screen from
 * accountType and merchantType.
 */
package com.belvelio.sasa.pay.business.biller

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvelio.sasa.common.router.PaymentNavigator
import com.belvelio.sasa.common.user.PaySP
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayServiceListModel
import com.belvelio.sasa.pay.bean.PayServicePart
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_pay_biller_list.*
import kotlinx.android.synthetic.main.item_biller_list.view.*

class PayBillerListActivity : PayBaseActivity<PayBillerViewModel>() {

    companion object {
        /**
         * No merchantType extra is added here, so initViews reads 0, and tapping pay on a row with
         * accountType 1 then does nothing.
         */
        fun start(content: Context, type: Int) {
            content.startActivity(Intent(content, PayBillerListActivity::class.java).putExtra("type", type))
        }

        fun start(content: Context, type: Int, merchantType: Int) {
            content.startActivity(Intent(content, PayBillerListActivity::class.java).putExtra("type", type).putExtra("merchantType", merchantType))
        }
    }

    // A value of 1 selects the merchant-list title, and any other value selects the biller-list
    // title.
    private var type = 1
    private var merchantType = 0
    // This is a 1-based page number shared by the listeners and the observer, which uses it to
    // choose between replacing and appending.
    private var page = 1
    // This list backs the adapter and is changed only in the serviceList observer.
    private val list = ArrayList<PayServicePart>()
    private lateinit var adapter: Ad

    override fun getLayoutResId(): Int = R.layout.activity_pay_biller_list

    override fun initViews() {
        type = intent.getIntExtra("type", 1)
        merchantType = intent.getIntExtra("merchantType", 0)
        setTitleText(StringUtils2.getString(if (type == 1) R.string.wallet_collection_merchant_list else R.string.wallet_collection_biller_list))
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is incremented before the request, and the observer reads this new
                // value when the response arrives.
                page++
                loadData()
            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData()
            }
        })
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        adapter = Ad()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter

        // The first load runs with page 1, so its response replaces the list.
        loadData()
    }

    private fun loadData() {
        val countryIso = PaySP.getInstance().countryIso

        viewModel.loadMerchants(type, page, countryIso, merchantType)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.serviceList.observe(this, Observer<PayServiceListModel> {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // The old size is captured before any change so that appended rows can be notified as
            // a range. For example, with 20 rows already shown and 15 new ones,
            // notifyItemRangeInserted(20, 15) is called.
            val len = list.size
            if (page == 1) {
                list.clear()
            }
            if (it.list != null) {
                list.addAll(it.list!!)
            }
            // On page 1 the contents were replaced, so a full refresh is needed.
            if (page == 1) {
                adapter.notifyDataSetChanged()
            } else {
                adapter.notifyItemRangeInserted(len, list.size - len)
            }
            // Load-more stays enabled only while fewer rows are shown than the server's total. For
            // example, 35 rows out of a total of 35 turns it off.
            refreshLayout.setEnableLoadMore(list.size < it.total)
        })
    }

    inner class Ad : RecyclerView.Adapter<VH>() {
        override fun onBindViewHolder(holder: VH, i: Int) {
            val service = list[i]
            ImageUtils.loadImage(holder.itemView.iv_img_type, service.logoUrl)
            holder.itemView.tv_name.text = service.merchantBrand
            holder.itemView.tv_account.text = service.businessDescription
            holder.itemView.tv_pay.setOnClickListener {
                // With accountType 1, merchantType 1 opens PayBillerLocalActivity with the service
                // and 4, and merchantType 2 navigates with the service's openId. Any other
                // merchantType, including the default 0, does nothing. All other account types
                // open PayBillerActivity.
                if (service.accountType == 1) {
                    if (merchantType == 1) {
                        PayBillerLocalActivity.start(mContext!!, service, 4)
                    } else if (merchantType == 2) {
                        PaymentNavigator.navigate(service.openId, "", 1)
                    }
                } else {
                    PayBillerActivity.start(this@PayBillerListActivity, service)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): VH {
            val view = LayoutInflater.from(this@PayBillerListActivity)
                    .inflate(R.layout.item_biller_list, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    // The holder keeps no view fields, because the bind code looks up views through synthetic
    // properties on itemView.
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
