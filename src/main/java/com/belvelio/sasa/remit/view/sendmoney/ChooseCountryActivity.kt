/*
 * Shows a list of receiving countries, marks the one passed in under "data_to", and returns the
 * tapped country to the caller. initView builds the adapter and asks the view model for countries.
 * It passes the stored country code only when a token is stored, otherwise an empty code.
 * onViewModelBound fills the adapter when a non-empty list arrives. A tap puts that row's
 * CountryBean under "data_return", sets RESULT_OK and finishes.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.view.adapter.CountryAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel
import java.io.Serializable

class ChooseCountryActivity : BaseRemitActivity() {
    private val viewModel: SendMoneyViewModel by viewModels()

    private var countryAdapter : CountryAdapter? = null
    private var selectedCountry: CountryBean? = null
    private var countryCode: String = ""

    override fun getLayoutResId()= R.layout.activity_choose_country_layout

    override fun initView() {
        selectedCountry = intent?.getSerializableExtra("data_to") as CountryBean
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcl_view).layoutManager = linearLayoutManager
        // With no country given, the adapter gets an empty code to compare rows against.
        val selectedCountryCode = selectedCountry?.countryId ?: ""
        countryAdapter = CountryAdapter(R.layout.adapter_country_item_view, mutableListOf(), selectedCountryCode)
        findViewById<RecyclerView>(R.id.rcl_view).adapter = countryAdapter
        // The stored country code is only used when a token is present
        val token = RemitSp.getInstance().getToken()
        countryCode = if(token.isNullOrEmpty()) "" else RemitSp.getInstance().getCountryCode()
        viewModel.fetchReceivingCountries(countryCode)
        countryAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes the adapter's current data, which is the latest list passed to
                // setNewData.
                val dataItem: CountryBean = adapter!!.getData().get(position) as CountryBean
                val intent = Intent()
                // The caller reads the chosen country back from its result under "data_return".
                intent.putExtra("data_return", dataItem as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.countries.observe(this, Observer {
            // An empty emission leaves the rows already shown in place rather than clearing them.
            if(it.isNotEmpty()){
                countryAdapter!!.setNewData(it)
            }
        })
    }
}
