/*
 * Fetches the signed-in user's account balances for the red-pack screen, with auth required and
 * the user id sent as accountId. A successful response is parsed into PayBalanceModel, cached, and
 * posted to balanceLiveData, which the activity observes. A failed response posts nothing, so
 * observers keep their previous value.
 */
package com.belvelio.sasa.pay.business.redpack

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.cache.PayBalanceCache

class PayRedPackViewModel(application: Application) : PayBaseViewModel(application) {
    var balanceLiveData = MutableLiveData<PayBalanceModel?>()
        private set

    /**
     * 查询余额
     */
    fun queryBalance() {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-query/api-query/balance/queryAccountBalance")
                .setAuthRequired(true)
                .addParam("accountId", UserCookies.getInstance().userId),
            Observer<PayResp> { resp ->
                if (resp.isOk) {
                    val model= resp.getData(PayBalanceModel::class.java)
                    PayBalanceCache.getInstance().savePayBalance(model)
                    // postValue can be called from any thread, and observers receive the value on
                    // the main thread.
                    balanceLiveData.postValue(model)
                }
            })

    }
}
