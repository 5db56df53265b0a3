/*
 * Sends the scanned QR login data to one server endpoint in three steps that differ only in the
 * action field: "scanQrCode" when parsing, "NOLORR" when cancelling, and the caller's action when
 * confirming. Each request also carries the signed-in user's id, nickname and mobile from
 * UserCookies. Outcomes are reported as status strings that the activity switches on, and failures
 * as messages on errorLiveData.
 */
package com.belvelio.sasa.pay.business.scan

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayTextHolder

class ScanLoginViewModel(application: Application) : PayBaseViewModel(application) {
    val result = MutableLiveData<PayTextHolder>()
    val status = MutableLiveData<String>()

    fun parseQrCode(type: String?, value: String?, sign: String?) {
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/qrCode/parseQrCodeNotice")
            .add("type", type)
            .add("action", "scanQrCode")
            .add("value", value)
            .add("sign", sign)
            .add("userId", UserCookies.getUserInfo().userId)
            .add("userName", UserCookies.getUserInfo().nickname)
            .add("userContactMobile", UserCookies.getUserInfo().mobile),
            Observer {
                // On failure "parseNone" is posted after the error, so the activity closes rather
                // than offering the buttons.
                if (it.isOk) {
                    status.postValue("parse")
                } else {
                    errorLiveData.postValue(it.msg)
                    status.postValue("parseNone")
                }
            })
    }

    /**
     * Loading is set before sending and cleared in the reply whatever the outcome; a failed cancel
     * posts no status, so the screen stays open and the user can try again.
     */
    fun cancelLogin(type: String?, value: String?, sign: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/qrCode/parseQrCodeNotice")
            .add("type", type)
            .add("action", "NOLORR")
            .add("value", value)
            .add("sign", sign)
            .add("userId", UserCookies.getUserInfo().userId)
            .add("userName", UserCookies.getUserInfo().nickname)
            .add("userContactMobile", UserCookies.getUserInfo().mobile),
            Observer {
                loadingLiveData.postValue(false)
                when (it.isOk) {
                    true -> status.postValue("cancel")
                    else -> errorLiveData.postValue(it.msg)
                }
            })
    }

    fun login(type: String?, action: String?, value: String?, sign: String?) {
        loadingLiveData.postValue(true)
        // Unlike the other two calls, action is passed through from the caller.
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/qrCode/parseQrCodeNotice")
            .add("type", type)
            .add("action", action)
            .add("value", value)
            .add("sign", sign)
            .add("userId", UserCookies.getUserInfo().userId)
            .add("userName", UserCookies.getUserInfo().nickname)
            .add("userContactMobile", UserCookies.getUserInfo().mobile),
            Observer {
                loadingLiveData.postValue(false)
                when (it.isOk) {
                    // Success ends the screen through the activity's status observer.
                    true -> status.postValue("login")
                    else -> errorLiveData.postValue(it.msg)
                }
            })
    }
}
