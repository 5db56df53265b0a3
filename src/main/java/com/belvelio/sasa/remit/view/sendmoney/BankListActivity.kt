package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.util.RemitListPlaceholderView
import com.belvelio.sasa.remit.view.adapter.BankListAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Also receives the refresh layout's onRefresh and onLoadMore callbacks.
 */
class BankListActivity : BaseRemitActivity(), OnLoadMoreListener, OnRefreshListener {
    var placeholderView : RemitListPlaceholderView? = null
        private set
    var adapter : BankListAdapter? = null
        private set
    /** Set by onLoadMore, cleared by onRefresh: the next page is added below the rows shown. */
    private var loadingMore = false

    private val viewModel: SendMoneyViewModel by viewModels()

    override fun getLayoutResId()= R.layout.activity_bank_list_layout

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_bank_list_title))
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcl_view).layoutManager = linearLayoutManager
        adapter = BankListAdapter(R.layout.bank_list_item, mutableListOf())
        findViewById<RecyclerView>(R.id.rcl_view).adapter = adapter

        placeholderView = RemitListPlaceholderView(this@BankListActivity)
        adapter!!.setEmptyView(placeholderView)
        findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnLoadMoreListener(this)
        // The first load passes false, as onRefresh does. Only onLoadMore passes true.
        viewModel.fetchBanks(false)
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.banks.observe(this, Observer {
            // These two calls run on every emission, including null, before the adapter gets the
            // new data. A loaded-more page is added to the rows shown; any other replaces them.
            findViewById<SmartRefreshLayout>(R.id.sl_refresh).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.sl_refresh).finishRefresh()
            if (loadingMore) adapter!!.addData(it.orEmpty()) else adapter!!.setNewData(it)
            // A null or empty emission shows the placeholder (seen only while the adapter has no
            // rows). A non-empty list hides it here.
            if(it.isNullOrEmpty()){
                placeholderView?.setVisibility(View.VISIBLE)
            }else{
                placeholderView?.setVisibility(View.GONE)
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadingMore = false
        viewModel.fetchBanks(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadingMore = true
        viewModel.fetchBanks(true)
    }

}
