/*
 * Backs the currency exchange flow. It loads the user's balance, fetches the current rate between
 * two currencies and submits the exchange with the encrypted pay password. Each result lands in
 * its own LiveData, and loading and error state are shared through PayBaseViewModel. Unlike
 * queryRate, submitExchange posts the whole PayResp without checking it, leaving success or
 * failure handling to its observer.
 */
package com.belvelio.sasa.pay.business.balance

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel

/**
 * 兑换的ViewModel
 */
class PayExchangeViewModel(application: Application) : PayBaseViewModel(application) {
    val balanceLiveData = MutableLiveData<PayBalanceModel>()
    val rateLiveData = MutableLiveData<String>()
    val exchangeResultLiveData = MutableLiveData<PayResp>()

    fun queryBalance() {
        // Unlike the balance query in PayBalanceViewModel, this request is marked cacheable. As
        // there, failures post nothing and there is no loading indicator.
        PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-query/api-query/balance/queryAccountBalance").setCacheable(true).addParam("accountId", UserCookies.getUserInfo().userId), Observer {
            it.run {
                if (isOk()) {
                    balanceLiveData.postValue(getData(PayBalanceModel::class.java))
                }
            }
        })
    }

    fun queryRate(sourceCurrency: String, targetCurrency: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-trade/api-trade/exchangeRate/queryRate")
                .addParam("sourceCurrency", sourceCurrency)
                .addParam("targetCurrency", targetCurrency), Observer {
            loadingLiveData.postValue(false)
            it.run {
                if (it.isOk()) {
                    // Only the currentRate field is kept, as a string, so observers get the rate
                    // without the rest of the payload.
                    rateLiveData.postValue(getPayBasicValue("currentRate"))
                } else {
                    errorLiveData.postValue(msg)
                    // On failure, the message is posted first and then the value 1 is posted to
                    // positionLiveData.
                    positionLiveData.postValue(1)
                }
            }
        })
    }

    /**
     * payPassword goes through CryptoUtil.encrypt, while fingerPayPassword and currentRate are
     * sent unchanged.
     */
    fun submitExchange(amount: String, payPassword: String?, fingerPayPassword: String?, sourceCurrency: String, targetCurrency: String, currentRate: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/transfer/exchangeRate")
                        .addParam("amount", amount)
                        .addParam("accountType", 0)
                        .addParam("payPassword", CryptoUtil.encrypt(payPassword))
                        .addParam("fingerPayPassword", fingerPayPassword)
                        .addParam("sourceCurrency", sourceCurrency)
                        .addParam("targetCurrency", targetCurrency)
                        .addParam("currentRate", currentRate),
                Observer {
                    loadingLiveData.postValue(false)
                    // Posted whether or not the call succeeded, so observers must check isOk
                    // themselves; errorLiveData is never used here.
                    exchangeResultLiveData.postValue(it)
                })
    }
}
