/*
 * Fetches the account's sending limits using the stored profile id, token and area code. The
 * parsed result goes to SendingLimitsNotifier rather than to a LiveData field on this ViewModel.
 * The inherited loading flag brackets the call, and a failure posts the server message and code.
 */
package com.belvelio.sasa.remit.viewmodel

import android.app.Application
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.remit.model.SendingLimitsBean
import com.belvelio.sasa.remit.view.sendinglimits.SendingLimitsNotifier

/**
 * 限额业务
 *
 */
class SendingLimitsViewModel(application: Application) : AbsViewModel<BaseView>(application) {

    /**
     * 加载限额信息
     */
    fun loadLimits() {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/getAccountLimits")
                .addParam("profileId", RemitSp.getInstance().profileId)
                .addParam("authToken", RemitSp.getInstance().token)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    // A null response throws at the non-null assertion, so the loading flag is not
                    // cleared and no error is posted.
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val data = resp.getData(SendingLimitsBean::class.java)
                        // Success posts no LiveData here. The limits reach listeners only through
                        // SendingLimitsNotifier, whose observers live outside this class.
                        SendingLimitsNotifier.notifyObservers(data)
                    } else {
                        errorLiveData.postValue(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }
}
