/*
 * Sends the payment-password, card activation, KYC and SMS requests for the pay screens and
 * reports the results through LiveData. Each request method builds a request with encrypted
 * passwords where needed, and its response observer posts either an outcome code on sizeLiveData
 * or a message on errorLiveData, usually with loading switched on before and off after; errorCode
 * carries server codes from password checks. Version 1 calls go to wallet endpoints through
 * HttpClient or model, and version 2 calls go to pay endpoints through PayHttpClient. The outcome
 * codes are 1 for card activation, 2 for a verified password, 3 for a reset or changed password, 4
 * for an activated pay account and 5 for a bound wallet card. A successful SMS request starts a
 * 60-second countdown on a Handler that onCleared tears down.
 */
package com.belvelio.sasa.pay.business.password

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.BaseResp
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.HttpClient
import com.belvelio.sasa.common.http.HttpRequest
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.user.PaySP
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.wallet.base.WalletViewModel

class PayPasswordViewModel(application: Application) : AbsViewModel<WalletViewModel>(application) {

    /**
     * Server codes from failed password checks; the pay screen clears its cells on any emission.
     */
    val errorCode = MutableLiveData<Int>()
    /**
     * Seconds remaining after a successful SMS request, counting down from 60 to 0.
     */
    val countdown = MutableLiveData<Int>()

    /**
     * 激活账户信息（KYC查询）结果，验证通过时为"1"
     * 接口名/api-trade/api-trade/accountCustomer/getKycInfo
     */
    val kycInfo = MutableLiveData<String>()

    /**
     * isActiveAccount picks the endpoint: true activates the account, and false binds the card
     * using the same card fields. Success posts outcome 1, and failure posts only the server
     * message.
     */
    fun submitCardActivation(
        payLinkMasterModel: PayLinkMasterModel,
        passWord: String?,
        isActiveAccount: Boolean
    ) {
        val payRequest = PayRequest.create(
            if (isActiveAccount) "/api-trade/api-trade/accountCustomer/activateAccount" else "/api-trade/api-trade/accountCard/bindCard"
        )
        payRequest.param("country", payLinkMasterModel.country)
            .param("linkTypeName", payLinkMasterModel.linkTypeName)
            .param("paymentMethond", payLinkMasterModel.paymentMethond)
            .param("cardOwner", payLinkMasterModel.cardOwner)
            .param("cardNumber", payLinkMasterModel.cardNumber)
            .param("billingAdress", payLinkMasterModel.billingAdress)
            .param("city", payLinkMasterModel.city)
            .param("zip", payLinkMasterModel.zip)
            .param("expireDateMonth", payLinkMasterModel.expireDateMonth)
            .param("expireDateYear", payLinkMasterModel.expireDateYear)
            .param("mobileNumber", payLinkMasterModel.mobileNumber)
        loadingLiveData.postValue(true)
        if (isActiveAccount) {
            // Added after the shared card fields because only the activation path sends a
            // password; on the bind path passWord is never sent.
            payRequest.param("payPassword", CryptoUtil.encryptPayPassword(passWord))
        }
        PayHttpClient.getInstance().sendRequest(payRequest, object : Observer<PayResp> {
            override fun onChanged(resp: PayResp) {
                loadingLiveData.postValue(false)
                if (resp.isOk) {
                    sizeLiveData.postValue(1)
                } else {
                    errorLiveData.postValue(resp.msg)
                }
            }
        })
    }

    fun verifyPayPassword(pwd: String, version: Int) {
        loadingLiveData.postValue(true)
        // Version 1 checks the wallet password with a call that requires auth; any other version
        // uses the pay endpoint.
        if (version == 1) {
            HttpClient.getInstance().execute(
                HttpRequest.create("/wallet/verifyPassword")
                    .requireAuth(true)
                    .param("passwd", CryptoUtil.encryptPasswd(pwd)),
                object : Observer<BaseResp> {
                    override fun onChanged(resp: BaseResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(2)
                        } else {
                            // On this path a failure sends only the code, with no message.
                            errorCode.postValue(resp.code)
                        }
                    }
                }
            )
        } else {
            //验证支付密码
            PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-query/api-query/account/checkPayPassWord")
                    .param("payPassWord", CryptoUtil.encryptPayPassword(pwd)),
                object : Observer<PayResp> {
                    override fun onChanged(resp: PayResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            // An ok response can still mean a wrong password: only a "pass" value
                            // equal to "true", ignoring case, counts as passed; otherwise the
                            // "msg" value and the response code are posted.
                            if (resp.getPayBasicValue("pass").toBoolean()) {
                                sizeLiveData.postValue(2)
                            } else {
                                errorLiveData.postValue(resp.getPayBasicValue("msg"))
                                errorCode.postValue(resp.code)
                            }
                        } else {
                            errorLiveData.postValue(resp.msg)
                            errorCode.postValue(resp.code)
                        }
                    }
                }
            )
        }
    }

    /**
     * Resets a forgotten password after SMS verification and posts outcome 3 on success. Version 1
     * joins the country code and phone into one field, so "1" and "555" become "1555"; version 2
     * sends them separately. A version other than 1 or 2 sends no request.
     */
    fun resetPayPassword(
        securityCode: String,
        securityPhone: String,
        securityVerify: String,
        pwd: String,
        version: Int
    ) {
        loadingLiveData.postValue(true)
        if (version == 1) {
            HttpClient.getInstance().execute(
                HttpRequest.create("/wallet/retrievePassword/V2")
                    .param("securityCodeMobile", securityCode + securityPhone)
                    .param("securityVerify", securityVerify)
                    .param("passwd", CryptoUtil.encryptPasswd(pwd)),
                object : Observer<BaseResp> {
                    override fun onChanged(resp: BaseResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(3)
                        } else {
                            errorLiveData.postValue(resp.msg)
                        }
                    }
                })
        } else if (version == 2) {
            // Converting through Int drops leading zeros, so "0555" is sent as "555". A value that
            // does not parse as an Int, such as one above 2147483647, throws, is caught and is
            // sent unchanged.
            var mobile = securityPhone
            try {
                val mobileInt = mobile.toInt()
                mobile = mobileInt.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/forgotPayPassword")
                    .param("payPassword", CryptoUtil.encryptPayPassword(pwd))
                    .param("securityMobileCode", securityCode)
                    .param("securityMobile", mobile)
                    .param("verify", securityVerify),
                object : Observer<PayResp> {
                    override fun onChanged(resp: PayResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(3)
                        } else {
                            errorLiveData.postValue(resp.msg)
                        }
                    }
                }
            )
        }
    }

    /**
     * Version 1 binds the wallet card through model, with the new password flagged as a
     * forgotten-password reset, and posts outcome 5. Version 2 instead changes the pay password
     * from oldPassword to newPwd and posts 3, the same code as a reset. oldPassword is used only
     * by version 2, and bankCardType, mobile, countryCode and verifyCode only by version 1.
     */
    fun bindWalletCard(
        oldPassword: String?,
        newPwd: String,
        version: Int,
        mobile: String?,
        countryCode: String?,
        bankCardType: Int,
        verifyCode: String?
    ) {

        if (version == 1) {
            loadingLiveData.postValue(true)
            model.sendRequest(
                HttpRequest.create("/wallet/bing")
                    .requireAuth(true)
                    .param("mobile", mobile)
                    .param("countryCode", countryCode)
                    .param("verify", verifyCode)
                    .param("bankCardType", bankCardType)
                    .param("isForgetPwd", 1)
                    .param("passwd", CryptoUtil.encryptPasswd(newPwd)),
                object : Observer<BaseResp> {
                    override fun onChanged(resp: BaseResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(5)
                        } else {
                            errorLiveData.postValue(resp.msg)
                        }
                    }
                })
        } else if (version == 2) {
            PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/updatePayPassword")
                    .param("oldPayPassword", CryptoUtil.encryptPayPassword(oldPassword))
                    .param("payPassword", CryptoUtil.encryptPayPassword(newPwd)),
                object : Observer<PayResp> {
                    override fun onChanged(resp: PayResp) {
                        if (resp.isOk) {
                            sizeLiveData.postValue(3)
                        } else {
                            errorLiveData.postValue(resp.msg)
                        }
                    }
                }
            )
        }
    }

    /**
     * Activates the pay account for the phone number and country code stored in PaySP and posts
     * outcome 4 on success.
     */
    fun activatePayAccount(passwd: String) {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/accountCustomer/activation")
                .param("securityMobileCode", PaySP.getInstance().countryCode)
                .param("securityMobile", PaySP.getInstance().phoneNumber)
                .param("payPassword", CryptoUtil.encryptPayPassword(passwd)),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        sizeLiveData.postValue(4)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            }
        )
    }

    /**
     * Posts respResult whether or not the response is ok, so observers must read its value instead
     * of relying on errorLiveData.
     */
    fun fetchKycInfo(email: String?, mobile: String?, mobileCode: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/accountCustomer/getKycInfo")
                .param("type", 1)
                .param("email", email)
                .param("mobile", mobile)
                .param("mobileCode", mobileCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    kycInfo.postValue(resp.respResult)
                    loadingLiveData.postValue(false)
                }
            }
        )
    }

    /**
     * 发送短信验证码
     */
    fun sendBlockChainSmsCode(uid: String?, mobile: String?, mobileCode: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/accountCustomer/getBlockChainSmsCode")
                .param("email", uid)
                .param("mobile", mobile)
                .param("mobileCode", mobileCode),
            object : Observer<PayResp> {
                // Only a successful send starts the countdown; loading is cleared in both branches
                // after the result is handled.
                override fun onChanged(resp: PayResp) {
                    if (resp.isOk) {
                        beginCountdown()
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                    loadingLiveData.postValue(false)
                }
            }
        )
    }

    /**
     * 激活账户信息（验证1）：通过支付接口，上传用户邮箱、用户手机号、国家区号、姓氏和短信验证码进行验证
     */
    fun verifyAccountInfo(
        uid: String?,
        mobile: String?,
        mobileCode: String?,
        firstName: String?,
        smCode: String?
    ) {
        // Success posts "1" on kycInfo, the same value a passed KYC query yields, so one kycInfo
        // observer can handle both paths; failure posts the message and leaves kycInfo unchanged.
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/accountCustomer/verifyInfo")
                .param("email", uid)
                .param("mobile", mobile)
                .param("lastName", firstName)
                .param("smsCode", smCode)
                .param("mobileCode", mobileCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    if (resp.isOk) {
                        kycInfo.postValue("1")
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                    loadingLiveData.postValue(false)
                }
            }
        )
    }

    /**
     * Each message subtracts one from countdown and schedules the next tick until the value
     * reaches 0, so a start of 60 emits 59 down to 0 about one second apart. Nothing happens while
     * countdown holds no value, and msg.what is not checked.
     */
    @SuppressLint("HandlerLeak")
    private var countdownHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            countdown.value?.let {
                var countdownValue = it
                countdownValue -= 1
                countdown.value = countdownValue
                if (countdownValue != 0) {
                    sendTickMessage()
                }
            }
        }
    }

    /**
     * Sets countdown directly through value rather than postValue, then schedules the first tick
     * one second later.
     */
    private fun beginCountdown() {
        countdown.value = 60
        sendTickMessage()
    }

    private fun sendTickMessage() {
        val msg = Message().apply {
            what = 1
        }
        // Sends nothing after onCleared, because the handler is set to null there.
        countdownHandler?.sendMessageDelayed(msg, 1000)
    }

    /**
     * Removing the messages and setting the handler to null keeps pending ticks from running after
     * the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        if (countdownHandler != null) {
            countdownHandler!!.removeMessages(1)
            countdownHandler!!.removeCallbacksAndMessages(null)
            countdownHandler = null
        }
    }
}
