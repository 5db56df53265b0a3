/*
 * Sends the bank-binding request and reports its progress and outcome through LiveData fields
 * inherited from PayBaseViewModel. loadingLiveData is set to true before the request and back to
 * false when the response arrives. On success the method posts 1 to sizeLiveData, which
 * PayLinkBankActivity watches. On failure it posts the server message to errorLiveData.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Application
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.pay.base.PayBaseViewModel

class PayLinkBankViewModel(application: Application): PayBaseViewModel(application) {
    fun bindBank(bankName: String?, bankBranch: String?, cardOwner: String, cardNumber: String, certificateType: Int, certificateNumber: String) {
        loadingLiveData.postValue(true)
        // The bank name is sent under both bankName and paymentMethodName with the same value;
        // certificateType carries the 0 or 1 picked on the form.
        PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-trade/api-trade/accountCard/bindBank")
            .put("bankName", bankName)
            .put("paymentMethodName", bankName)
            .put("bankBranch", bankBranch)
            .put("cardOwner", cardOwner)
            .put("cardNumber", cardNumber)
            .put("certificateType", certificateType)
            .put("certificateNumber", certificateNumber),
            object : Observer<PayResp> {
                // postValue lets this callback update state from any thread. Loading is cleared
                // before the branch, so both outcomes end the loading state.
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if(resp.isOk()) {
                        sizeLiveData.postValue(1)
                    } else {
                        errorLiveData.postValue(resp.getMsg())
                    }
                }
            })
    }
}
