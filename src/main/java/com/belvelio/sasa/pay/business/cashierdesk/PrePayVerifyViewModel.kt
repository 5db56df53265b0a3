/*
 * Runs the pre-pay verification and submit requests through PayHttpClient and publishes each
 * outcome into a LiveData field for the screen to observe. Every method sets loadingLiveData to
 * true before sending and back to false when its response observer runs. verifyPayOrder fills
 * prePayOrder, queryRate fills rate, loadSdkPayments fills paymentList, and both submit methods
 * report into prePayState. submitSdkOrder takes no order or payment arguments: it reads them from
 * PaySdkOrderAnPaymentBean, so whatever that holds when it is called is what gets sent.
 */
package com.belvelio.sasa.pay.business.cashierdesk

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.reflect.TypeToken
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.business.cashierdesk.bean.PrePayOrderBean
import com.belvelio.sasa.pay.business.paysdk.bean.PaySdkOrderAnPaymentBean
import com.belvelio.sasa.pay.business.paysdk.bean.PaySdkPaymentBean

class PrePayVerifyViewModel(application: Application) : PayBaseViewModel(application) {
    /**
     * Holds the currentRate value exactly as the server's basic value string, with no parsing or
     * formatting.
     */
    val rate = MutableLiveData<String>()
    /**
     * verifyPayOrder posts here only for response codes 504 and -400, and in those cases it posts
     * neither an error message nor a prePayOrder value.
     */
    val code = MutableLiveData<Int>()
    val prePayState = MutableLiveData<PrePayStateReq>()
    val prePayOrder = MutableLiveData<PrePayOrderBean?>()
    val paymentList = MutableLiveData<List<PaySdkPaymentBean>?>()
    /**
     * On success the parsed order goes to prePayOrder. Failures other than 504 and -400 post the
     * message and then null, so observers see the order cleared. For example, code 500 gives an
     * error plus null, while -400 only sets code to -400.
     */
    fun verifyPayOrder(payNo: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/orderInside/valiPayOrder")
                .addParam("payNo", payNo),
            Observer { resp ->
                loadingLiveData.postValue(false)
                if (resp.isOk) {
                    val prePayOrderBean = resp.getData<PrePayOrderBean?>(PrePayOrderBean::class.java)
                    prePayOrder.postValue(prePayOrderBean)
                } else {
                    if (resp.code != 504 && resp.code != -400) {
                        errorLiveData.postValue(resp.msg)
                        prePayOrder.postValue(null)
                    } else {
                        code.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * The rate is posted as the raw string from the response's currentRate value, and failures go
     * only to errorLiveData, leaving rate unchanged.
     */
    fun queryRate(sourceCurrency: String?, targetCurrency: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/exchangeRate/queryRate")
                .addParam("sourceCurrency", sourceCurrency)
                .addParam("targetCurrency", targetCurrency),
            Observer { resp ->
                loadingLiveData.postValue(false)
                if (resp.isOk) {
                    rate.postValue(resp.getPayBasicValue("currentRate"))
                } else {
                    errorLiveData.postValue(resp.msg)
                }
            })
    }

    /**
     * Sends the bean's payNo and payType with the current user's id. The password is passed
     * through CryptoUtil.encrypt before sending, while the fingerprint token is sent as given.
     */
    fun submitOrder(
        prePayOrderBean: PrePayOrderBean,
        password: String?,
        fingerPayPassword: String?
    ) {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-trade/api-trade/orderInside/submitOrder")
            .addParam("fendanoUserId", UserCookies.getUserInfo().userId)
            .addParam("payNo", prePayOrderBean.payNo)
            .addParam("payType", prePayOrderBean.payType)
            .addParam("payPassword", CryptoUtil.encrypt(password))
            .addParam("fingerPayPassword", fingerPayPassword)
        PayHttpClient.getInstance().sendRequest(request,
            Observer { resp ->
                loadingLiveData.postValue(false)
                // A null response posts null into prePayState, so observers of prePayState must
                // handle null as well as a state object.
                if (resp != null) {
                    // Success and failure are both reported through this object, carrying isOk,
                    // msg and code; this method never posts to errorLiveData.
                    val prePayStateReq = PrePayStateReq()
                    prePayStateReq.isOk = resp.isOk
                    prePayStateReq.msg = resp.msg
                    prePayStateReq.code = resp.code
                    if (resp.isOk) {
                        val balanceSource = resp.getPayBasicValue("balanceSource")
                        // balanceSource is set only for an ok response with a non-empty value,
                        // parsed as an integer (for example "2" becomes 2). Otherwise it keeps
                        // PrePayStateReq's default.
                        if (StringUtils2.isNotEmpty(balanceSource)) {
                            prePayStateReq.balanceSource = balanceSource.toInt()
                        }
                    }
                    prePayState.postValue(prePayStateReq)
                } else {
                    prePayState.postValue(null)
                }
            })
    }

    /**
     * Handles the response the same way as submitOrder, but builds the payload from the shared
     * PaySdkOrderAnPaymentBean: payNo from its pre-pay order, and currency, cardId, payType,
     * balanceSource and walletVersion from its payment bean.
     */
    fun submitSdkOrder(
        password: String?,
        fingerPayPassword: String?,
    ) {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-trade/api-trade/sdkSubmit/submitOrder")
            .addParam("fendanoUserId", UserCookies.getUserInfo().userId)
            .addParam("payNo", PaySdkOrderAnPaymentBean.getPrePayOrderBean?.payNo)
            .addParam("payPassword", CryptoUtil.encrypt(password))
            .addParam("fingerPayPassword", fingerPayPassword)
            .addParam("currency", PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency)
            .addParam("cardId", PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.cardId)
            .addParam("payType", PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.payType)
            .addParam("balanceSource", PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.balanceSource)
            .addParam("walletVersion", PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.walletVersion)
        PayHttpClient.getInstance().sendRequest(request,
            Observer { resp ->
                loadingLiveData.postValue(false)
                if (resp != null) {
                    val prePayStateReq = PrePayStateReq()
                    prePayStateReq.isOk = resp.isOk
                    prePayStateReq.msg = resp.msg
                    prePayStateReq.code = resp.code
                    if (resp.isOk) {
                        val balanceSource = resp.getPayBasicValue("balanceSource")
                        if (StringUtils2.isNotEmpty(balanceSource)) {
                            prePayStateReq.balanceSource = balanceSource.toInt()
                        }
                    }
                    prePayState.postValue(prePayStateReq)
                } else {
                    prePayState.postValue(null)
                }
            })
    }

    /**
     * The request has no parameters. On failure, paymentList is left unchanged and only the
     * message is posted.
     */
    fun loadSdkPayments() {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-query/api-query/accountCard/sdkPayment"),
            Observer{ resp ->
                loadingLiveData.postValue(false)
                if (resp.isOk) {
                    paymentList.postValue(
                        resp.getList<List<PaySdkPaymentBean>>(
                            object : TypeToken<List<PaySdkPaymentBean?>?>() {}.type
                        )
                    )
                } else {
                    errorLiveData.postValue(resp.msg)
                }
            })
    }
}
