/*
 * Backs a local biller and bundle payment screen, plus email verification. Each method raises the
 * inherited loading flag, sends one request, and on reply posts either a parsed result into its
 * own LiveData field or the server message into the inherited error LiveData. The four pay
 * endpoints go through PayHttpClient, while the two email calls use the common HttpClient.
 * addBundleInfo and sendVerificationMail signal success only by posting 1 to the inherited size
 * LiveData. payMerchant instead shows a toast and finishes the given activity. The calls share no
 * state, so they can be made in any order.
 */
package com.belvelio.sasa.pay.business.biller

import android.app.Activity
import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.belvelio.sasa.common.bean.ImEmailVfBean
import com.belvelio.sasa.common.http.HttpClient
import com.belvelio.sasa.common.http.HttpRequest
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.google.gson.reflect.TypeToken

class PayBillerLocalViewModel(application: Application) : PayBaseViewModel(application) {

    /**
     * Set by loadCustomerCards with the whole card list from one reply; it is never appended to.
     */
    val linkMasters = MutableLiveData<List<PayLinkMasterModel>>()
    /**
     * Set by loadBuyBundleInfo with the reply data parsed as PayBillerLocalBean.
     */
    val billerInfo = MutableLiveData<PayBillerLocalBean>()
    /**
     * Set by checkEmail with the reply data parsed as ImEmailVfBean.
     */
    val emailVerification = MutableLiveData<ImEmailVfBean>()

    fun loadCustomerCards() {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-query/api-query/accountCard/customerCards")
            .param("tradeType", -1)
            .param("accountType", 0)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            // The loading flag is cleared before the result is checked, so it ends false on both
            // success and failure.
            loadingLiveData.postValue(false)
            if (it.isOk) {
                // The anonymous TypeToken subclass keeps the generic List<PayLinkMasterModel> type
                // at runtime, so Gson builds model objects rather than plain maps.
                linkMasters.postValue(it.getList(object : TypeToken<List<PayLinkMasterModel>>() {}.type))
            } else {
                errorLiveData.postValue(it.msg)
            }
        })
    }

    /**
     * Closes the screen only on success; on failure the activity stays open and the server message
     * goes to the error LiveData. Nullable name and email values are passed to the request
     * unchanged.
     */
    fun payMerchant(
        activity: Activity, amount: String, cardNo: String, accountNumber: String,
        currency: String, openId: String, toAccountType: String,
        firstName: String?, lastName: String?, email: String?
    ) {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-trade/api-trade/transfer/payMerchant")
            .param("amount", amount)
            .param("cardNo", cardNo)
            .param("acountNumber", accountNumber)
            .param("currency", currency)
            .param("openId", openId)
            .param("toAccountType", toAccountType)
            .param("firstName", firstName)
            .param("lastName", lastName)
            .param("email", email)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            if (it.isOk) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_tip_load_sus))
                activity.finish()
            } else {
                errorLiveData.postValue(it.msg)
            }

            // Runs after either branch, so loading ends false whatever the result.
            loadingLiveData.postValue(false)
        })
    }

    fun loadBuyBundleInfo() {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-trade/api-trade/buyBundle/queryBuyBundleInfo")

        PayHttpClient.getInstance().sendRequest(request, Observer {
            if (it.isOk) {
                billerInfo.postValue(it.getData(PayBillerLocalBean::class.java))
            } else {
                errorLiveData.postValue(it.msg)
            }

            loadingLiveData.postValue(false)
        })
    }

    /**
     * Success carries no data: observers only see the value 1 on the size LiveData.
     */
    fun addBundleInfo(firstName: String?, lastName: String?, email: String?) {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-trade/api-trade/buyBundle/addBundleInfo")
            .param("firstName", firstName)
            .param("lastName", lastName)
            .param("email", email)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            if (it.isOk) {
                // sendVerificationMail posts the same value 1 to the same LiveData, so an observer
                // cannot tell the two calls apart by value alone.
                sizeLiveData.postValue(1)
            } else {
                errorLiveData.postValue(it.msg)
            }

            loadingLiveData.postValue(false)
        })
    }

    //校验个人邮箱
    fun checkEmail() {
        loadingLiveData.postValue(true)
        // Uses HttpRequest and HttpClient rather than the pay client, and sends no parameters.
        val request = HttpRequest.create("/common/wifi/checkemail")

        HttpClient.getInstance().sendRequest(request, Observer {
            if (it.isOk) {
                emailVerification.postValue(it.getData(ImEmailVfBean::class.java))
            } else {
                errorLiveData.postValue(it.msg)
            }

            loadingLiveData.postValue(false)
        })
    }

    //发送邮箱验证邮件
    fun sendVerificationMail(mail: String?) {
        loadingLiveData.postValue(true)
        val request = HttpRequest.create("/notice/sendingMail")
            .param("mail", mail)

        HttpClient.getInstance().sendRequest(request, Observer {
            if (it.isOk) {
                // Success is signalled only by this 1, the same value addBundleInfo posts.
                sizeLiveData.postValue(1)
            } else {
                errorLiveData.postValue(it.msg)
            }

            loadingLiveData.postValue(false)
        })
    }
}
