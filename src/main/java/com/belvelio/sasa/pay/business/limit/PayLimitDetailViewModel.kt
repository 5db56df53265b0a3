/*
 * Holds the limit screen's two data streams. Balance comes either from PayBalanceCache or from the
 * balance query, and limit info comes from the userLimitInfo request. That request also toggles
 * loadingLiveData and reports failures on errorLiveData. Results go out with postValue, so the
 * HTTP callbacks can deliver them from a background thread.
 */
package com.belvelio.sasa.pay.business.limit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.limit.PayLimitInfoModel
import com.belvelio.sasa.pay.cache.PayBalanceCache

class PayLimitDetailViewModel(application: Application) : PayBaseViewModel(application) {

    private var infoLiveData = MutableLiveData<PayLimitInfoModel>()
    fun getInfoLiveData() = infoLiveData

    private val balanceLiveData = MutableLiveData<PayBalanceModel>()
    fun getBalanceLiveData() = balanceLiveData

    fun loadBalance() {
        // Posts the cached model as is, so a null cache reaches the activity's observer, which
        // then closes the screen.
        balanceLiveData.postValue(PayBalanceCache.getInstance().loadPayBalance())
    }

    fun fetchLimitInfo(type: Int, currency: String, dataType: Int) {
        // Loading is set before sending and cleared first in the callback, whether or not the
        // response is ok.
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/configLimitPlatform/userLimitInfo")
                .addParam("accountType", type)
                .addParam("currency", currency)
                .addParam("dateType", dataType),
            Observer { payResp ->
                loadingLiveData.postValue(false)
                if (payResp.isOk) {
                    infoLiveData.postValue(payResp.getData(PayLimitInfoModel::class.java))
                } else {
                    errorLiveData.postValue(payResp.msg)
                }
            })
    }

    fun fetchBalance() {
        // Posts the model only when the response is ok; accountId is the logged-in user's id from
        // UserCookies.
        PayHttpClient.getInstance().sendRequest(PayRequest
                .create("/api-query/api-query/balance/queryAccountBalance")
                .addParam("accountId", UserCookies.getUserInfo().userId),
            Observer { body ->
                if (body.isOk) {
                    val model = body.getData(PayBalanceModel::class.java)
                    balanceLiveData.postValue(model)
                }
            })
    }
}
