/*
 * Backs the password-reset and phone-verification screens. It requests SMS codes or email reset
 * links, resets the password with the id and code the user received, and checks a captcha against
 * a given token. The reset flows run in order: requestSmsCode or requestEmailReset posts smsCodeId
 * or emailId from the response, and the view passes that id with the user's code into
 * resetPasswordBySms or resetPasswordByEmail. Every network method raises the inherited loading
 * flag and clears it in its observer. On failure it posts only the server message, never a state
 * code. Separately, a Handler-driven countdown runs from 60, one decrement per second, until it
 * reaches 0 or the ViewModel is cleared.
 */
package com.belvelio.sasa.remit.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.remit.R

/**
 * 密码重置
 *
 */
class ResetPwdViewModel(application: Application) : AbsViewModel<BaseView>(application)  {

    /**
     * 验证码倒计时控制
     */
    val countdownSeconds: MutableLiveData<Int> = MutableLiveData()
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this ViewModel, and
     * handleMessage runs there. Because countdownSeconds is written with setValue, which LiveData
     * permits only on the main thread, that thread must be the main thread.
     */
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Each tick reads the current value, so startCountdown must have set it first; a null
            // value throws here. Starting from 60, the ticks post 59, 58 and so on, and the tick
            // that posts 0 schedules nothing further.
            val remaining = countdownSeconds.value!! - 1
            countdownSeconds.value = remaining
            if (remaining != 0) {
                scheduleCountdownTick()
            }
        }
    }

    /**
     * 验证码id
     */
    val smsCodeId : MutableLiveData<String> = MutableLiveData()

    /**
     * 邮箱验证码id
     */
    val emailId : MutableLiveData<String> = MutableLiveData()

    /**
     * 重置成功
     */
    val resetSuccess : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 验证码验证成功
     */
    val verifyState : MutableLiveData<Int> = MutableLiveData()

    /**
     * 开始倒计时
     */
    fun startCountdown() {
        // setValue makes 60 visible to observers at once, a full second before the first tick.
        // Like the ticks, this call must run on the main thread.
        countdownSeconds.value = 60
        scheduleCountdownTick()
    }

    /**
     * Queues one message with what = 1 a second ahead. After onCleared the handler is null, so the
     * ?. call sends nothing.
     */
    fun scheduleCountdownTick() {
        val msg = Message()
        msg.what = 1
        mHandler?.sendMessageDelayed(msg, 1000)
    }

    override fun onCleared() {
        super.onCleared()
        if (mHandler != null) {
            // Removing what = 1 messages drops any pending tick. Nulling the handler then keeps
            // later scheduleCountdownTick calls from queueing more.
            mHandler?.removeMessages(1)
            mHandler = null
        }
    }

    /**
     * 验证码---手机
     */
    fun requestSmsCode(mobile:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/getSmsCodeOnNoLogin")
                .addParam("mobile", mobile)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                .addParam("mobileCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        toastLiveData.postValue(StringUtil.getString(R.string.common_tip_sent_sus))
                        // The smsCodeId read from the response is the value resetPasswordBySms
                        // later expects as smsId.
                        smsCodeId.postValue(resp.getPayBasicValue("smsCodeId"))
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * 验证---邮箱
     */
    fun requestEmailReset(email:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/sendResetLinkToEmail")
                .addParam("email", email)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                .addParam("mobileCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // No toast is shown here, unlike the SMS request. The emailId read from
                        // the response feeds resetPasswordByEmail.
                        emailId.postValue(resp.getPayBasicValue("emailId"))
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * 重置密码---手机
     */
    fun resetPasswordBySms(smsId:String?, mobile:String?, pwd:String?, code:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/resetPwdOnNoLogin")
                .addParam("mobile", mobile)
                .addParam("smsCodeId", smsId)
                .addParam("password", pwd)
                .addParam("smsCode", code)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                .addParam("mobileCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // Both reset paths report success through the same resetSuccess flag, so
                        // one observer covers SMS and email.
                        resetSuccess.postValue(true)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * 重置密码---邮箱
     */
    fun resetPasswordByEmail(emailId:String?, email:String?, pwd:String?, code:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/resetPwdByEmail")
                .addParam("email", email)
                .addParam("emailId", emailId)
                .addParam("password", pwd)
                .addParam("emailToken", code)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        resetSuccess.postValue(true)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * 获取手机验证码===手机校验
     */
    fun requestSmsCodeForMobile(mobile:String?, code:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/getSmsCodeOnNoLogin")
                .addParam("mobile", mobile)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                .addParam("mobileCode", code)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        toastLiveData.postValue(StringUtil.getString(R.string.common_tip_sent_sus))
                        smsCodeId.postValue(resp.getPayBasicValue("smsCodeId"))
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * 发送验证码===手机校验
     */
    fun sendMobileCaptcha(id:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/sendMobileCaptcha")
                .addParam("authToken", id)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        toastLiveData.postValue(StringUtil.getString(R.string.common_tip_sent_sus))
                        // Success shows the sent toast and posts 1 to the inherited sizeLiveData.
                        // No id is read from this response.
                        sizeLiveData.postValue(1)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * 验证手机验证码===手机校验
     */
    fun verifyCode(id:String?, code:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/verifyCode")
                .addParam("authToken", id)
                .addParam("code", code)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // verifyState becomes 1 on success. Failure posts only the message and
                        // leaves verifyState unchanged.
                        verifyState.postValue(1)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
        })
    }

}
