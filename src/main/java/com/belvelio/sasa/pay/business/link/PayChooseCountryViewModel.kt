/*
 * Requests the country list from the pay query endpoint with authentication and exposes the result
 * through LiveData. A successful response is deserialized into country models and posted to
 * countryListData. A failed one posts its message to the inherited errorLiveData instead, so each
 * response updates exactly one of the two.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayCountryModel
import com.google.gson.reflect.TypeToken

/**
 * 选择国家
 */
class PayChooseCountryViewModel(application: Application) : PayBaseViewModel(application){

    val countryListData = MutableLiveData<List<PayCountryModel>>()

    fun loadCountryList() {
        PayHttpClient.getInstance().sendRequest(
            PayRequest
                .create("/api-query/api-query/country/listCountry")
                .withAuth(true),
            Observer<PayResp> { payResp ->
                if (payResp.isOk) {
                    // The anonymous TypeToken keeps the full generic type List<PayCountryModel>
                    // available at runtime for deserialization. postValue can be called from any
                    // thread.
                    countryListData.postValue(payResp.getList<List<PayCountryModel>>(object : TypeToken<List<PayCountryModel>>() {}.type))
                } else {
                    errorLiveData.postValue(payResp.msg)
                }
            })
    }
}
