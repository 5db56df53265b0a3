/*
 * Submits a wifi-finder bundle payment by copying every field of payWifi into a request map and
 * adding the encrypted password, the fingerprint token and an activePay flag. The endpoint is
 * chosen from transactionType. An ok response posts success as true. Codes 504, 505 and -400 go
 * only to code, and any other failure posts the message and success as false.
 */
package com.belvelio.sasa.pay.business.cashierdesk

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.json.GsonProvider
import com.belvelio.sasa.pay.base.PayBaseViewModel

class WifiFinderPayDialogViewModel(application: Application) : PayBaseViewModel(application) {
    val code = MutableLiveData<Int>()
    val success = MutableLiveData<Boolean>()
    /**
     * Replaced on each call by the freshly parsed payWifi, so keys from an earlier call do not
     * carry over.
     */
    private var params: HashMap<String, Any?> = hashMapOf()
    fun submitPay(password: String?, fingerPayPassword: String?, payWifi: JsonObject) {
        loadingLiveData.postValue(true)
        // params.javaClass is a raw HashMap, so Gson fills its values as plain objects, and JSON
        // numbers arrive as Double.
        params = GsonProvider.getGson().fromJson(payWifi, params.javaClass)
        params["payPassword"] = CryptoUtil.encrypt(password)
        params["fingerPayPassword"] = fingerPayPassword
        params["activePay"] = AppConfig.payActive == 1
        // A transactionType of 2 selects topUpToReseller. Any other value, or a missing field,
        // selects pay.
        PayHttpClient.getInstance().sendRequest(
            PayRequest
                .create(if (payWifi.get("transactionType")?.asInt == 2) "/api-trade/api-trade/buyBundle/topUpToReseller" else "/api-trade/api-trade/buyBundle/pay")
                .withParams(params),
            Observer { resp ->
                if (resp.isOk) {
                    success.postValue(true)
                } else {
                    if (resp.code != 504 && resp.code != 505 && resp.code != -400) {
                        errorLiveData.postValue(resp.msg)
                        success.postValue(false)
                    } else {
                        code.postValue(resp.code)
                    }
                }
                // Loading is cleared only after the result has been posted, for every response.
                loadingLiveData.postValue(false)
            })
    }
}
