/*
 * Sends the two network requests for the method-selection screen and reports their results through
 * LiveData. Each call posts loading true before it sends and false when the reply arrives. A
 * successful reply goes to its own LiveData, and a failure posts the server message to
 * errorLiveData. postValue is used, so the reply callback may run on a background thread.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayMethodPart
import com.google.gson.reflect.TypeToken

class PaySelectBankTypeViewModel(application: Application) : PayBaseViewModel(application) {
    /**
     * Holds the bind page URL, or null when "result" is absent or not a String.
     */
    val urlData = MutableLiveData<String>()
    val payMethodsData = MutableLiveData<List<PayMethodPart>>()

    /**
     * paymentMethodName may be null and is sent as given, together with a fixed redirectUrl.
     */
    fun bindCard(paymentMethodName: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/accountCard/bindCard")
                .put("paymentMethodName", paymentMethodName)
                .put("redirectUrl", "fendano://masterCardLinkCallBack/v2"),
            { it: PayResp ->
                loadingLiveData.postValue(false)
                if (it.isOk) {
                    urlData.postValue(it.getBasicValue("result") as? String)
                } else {
                    errorLiveData.postValue(it.msg)
                }
            }
        )
    }

    /**
     * The country comes from PaySharedPrefs when the call is made, so a later change to it needs a
     * new query.
     */
    fun queryPayMethods(bindOrActivation: Int) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-query/api-query/paymentMethod/queryPaymentMethod/v2")
                .put("country", PaySharedPrefs.getInstance().getCountry())
                .put("bindOrActivation", bindOrActivation),
            { it: PayResp ->
                loadingLiveData.postValue(false)
                if (it.isOk) {
                    payMethodsData.postValue(it.getList(object : TypeToken<List<PayMethodPart>>() {}.type))
                } else {
                    errorLiveData.postValue(it.msg)
                }
            }
        )
    }
}
