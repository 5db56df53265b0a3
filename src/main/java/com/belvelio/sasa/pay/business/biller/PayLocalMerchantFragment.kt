/*
 * Shows the local merchant list. After building the adapter, it requests merchants for the stored
 * country with type 1, but only when a pay openId is stored. Every non-null services value from
 * the shared V3PayIndexViewModel is pushed into the adapter tagged 1.
 */
package com.belvelio.sasa.pay.business.biller

import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.business.biller.adapter.PayIndexMerchantAdapter
import com.belvelio.sasa.pay.business.main.V3PayIndexViewModel

import kotlinx.android.synthetic.main.fragment_index_merchant.*

class PayLocalMerchantFragment : AbsLifecycleFragment<V3PayIndexViewModel>() {

    private lateinit var adapter: PayIndexMerchantAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_index_merchant
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        adapter = PayIndexMerchantAdapter(context)
        recyclerview.setHasFixedSize(true)
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.adapter = adapter

        // Runs after the adapter is attached, so any reply finds it ready.
        loadIndexMerchants()
    }

    private fun loadIndexMerchants() {
        // A null or empty openId skips the request, leaving the list empty.
        if (!TextUtils.isEmpty(PaySharedPrefs.getInstance().getOpenId())) {
            viewModel.searchMerchants(PaySharedPrefs.getInstance().getCountry(), 1)
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.services.observe(this, androidx.lifecycle.Observer {
            // Ignores null values; each non-null list is passed to the adapter with type 1.
            if (it != null) adapter.updateServices(it, 1)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
