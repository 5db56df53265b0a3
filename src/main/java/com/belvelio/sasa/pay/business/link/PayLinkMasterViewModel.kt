/*
 * Sends the card-link request and reports its progress and result through the LiveData fields
 * inherited from PayBaseViewModel. loadingLiveData goes true before sending and false when the
 * reply arrives. On success sizeLiveData receives 1, and otherwise errorLiveData receives the
 * server's message.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Application
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel

class PayLinkMasterViewModel(application: Application) : PayBaseViewModel(application) {


    fun bindCard(payLinkMasterModel: PayLinkMasterModel,payPassword:String,hasLinked: Boolean) {
        // The same field set goes to one of two endpoints: activateAccount when hasLinked is true,
        // bindCard otherwise.
        val request = PayRequest.create(if (hasLinked) "/api-trade/api-trade/accountCustomer/activateAccount" else "/api-trade/api-trade/accountCard/bindCard")
                .addParam("country", payLinkMasterModel.country)
                .addParam("linkTypeName", payLinkMasterModel.linkTypeName)
                .addParam("paymentMethond", payLinkMasterModel.paymentMethond)
                .addParam("cardOwner", payLinkMasterModel.cardOwner)
                .addParam("cardNumber", payLinkMasterModel.cardNumber)
                .addParam("billingAdress", payLinkMasterModel.billingAdress)
                .addParam("city", payLinkMasterModel.city)
                .addParam("zip", payLinkMasterModel.zip)
                .addParam("expireDateMonth", payLinkMasterModel.expireDateMonth)
                .addParam("expireDateYear", payLinkMasterModel.expireDateYear)
                .addParam("mobileNumber", payLinkMasterModel.mobileNumber)
        loadingLiveData.postValue(true)
        // The password is added only on the activate path, after it passes through
        // CryptoUtil.encryptPassword. The bind path sends no password field.
        if(hasLinked) request.addParam("payPassword", CryptoUtil.encryptPassword(payPassword))
        PayHttpClient.getInstance().sendRequest(request, object: Observer<PayResp?> {
            override fun onChanged(payResp: PayResp?) {
                loadingLiveData.postValue(false)
                // The reply is force-unwrapped, so a null response throws here after the loading
                // flag has been cleared.
                if(payResp!!.isOk) {
                    sizeLiveData.postValue(1)
                } else {
                    errorLiveData.postValue(payResp.msg)
                }
            }
        })

    }
}
