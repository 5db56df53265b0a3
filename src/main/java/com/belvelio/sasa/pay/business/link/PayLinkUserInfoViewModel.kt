/*
 * Sends the personal-details form to the pay server and reports the result through LiveData the
 * activity observes. Success posts 1 on sizeLiveData, code 612 posts the message on errorMessage,
 * and any other failure posts it on errorLiveData.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.pay.base.PayBaseViewModel

class PayLinkUserInfoViewModel(application: Application) : PayBaseViewModel(application) {
    /**
     * Kept apart from errorLiveData so that code 612 messages can be shown by the activity in its
     * own dialog.
     */
    val errorMessage: MutableLiveData<String> = MutableLiveData<String>()

    fun submitPersonalDetails(
        firstName: String?, lastName: String?,
        certificateType: Int,
        certificateNumber: String?,
        expiryDate: String?,
        issueCountry: String?,
        status: Boolean
    ) {
        // The loading flag is set before sending and cleared at the start of the callback,
        // whatever the result.
        loadingLiveData.postValue(true)
        // status is true for a full submission and false for the skip action, which passes every
        // text field as null.
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/accountCustomer/setPersonalDetails")
                .put("firstName", firstName)
                .put("lastName", lastName)
                .put("certificateType", certificateType)
                .put("certificateNumber", certificateNumber)
                .put("certificateNumber", certificateNumber)
                .put("expiryDate", expiryDate)
                .put("issueCountry", issueCountry)
                .put("status", status),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk()) {
                        // The activity treats 1 as success and moves on to bank-type selection.
                        sizeLiveData.postValue(1)
                    } else {
                        // Only code 612 goes to errorMessage; every other failure code goes to
                        // errorLiveData.
                        if (resp.getCode() == 612) {
                            errorMessage.postValue(resp.getMsg())
                        } else {
                            errorLiveData.postValue(resp.getMsg())
                        }
                    }
                }
            }
        )
    }

}
