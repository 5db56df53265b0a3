/*
 * A view model for the security-mobile OTP steps: sending and checking SMS codes, binding a card
 * or a Mastercard token with a new payment password, changing or updating the security mobile, and
 * loading the default country region. Most methods switch on a mode argument. Mode 1 sends an
 * HttpRequest through model.sendRequest, and the other branch sends a PayRequest through
 * PayHttpClient. Results come back through LiveData inherited from AbsViewModel: loadingLiveData
 * is cleared in each response handler, errorLiveData carries the server message, and sizeLiveData
 * carries a step code (1 bound, 2 SMS sent, 3 on some failures, 4 code verified, 5 mobile
 * changed). regionLiveData is the only state this class adds.
 */
package com.belvelio.sasa.wallet.business.secure

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.bean.Region
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.http.BaseResp
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.HttpRequest
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.wallet.base.WalletViewModel
import com.google.gson.reflect.TypeToken

class WalletSecureForgotOTPViewModel(application: Application) : AbsViewModel<WalletViewModel>(application) {

    /**
     * Holds the region that loadCountryCodes marks as default; it is posted only when the list
     * contains a region with status 1.
     */
    val regionLiveData = MutableLiveData<Region>()

    /**
     * Mode 1 binds the card through /wallet/bing with the SMS and security-mobile fields and a
     * password encrypted by encryptPwd. Mode 2 activates the pay account with encryptPayPwd
     * instead. Any other mode sends nothing. isForgetPwd is 1 whenever AppConfig.mode is non-zero
     * and 2 when it is 0.
     */
    fun bindCard(mobile: String?, countryCode: String?, verify: String?, pin: String?, pay: String?, securityMobileCode: String?, securityMobile: String?,securityVerify: String?, bankCardType: Int,mode: Int) {
        if (mode == 1) {
            loadingLiveData.postValue(true)
            model.sendRequest(
                HttpRequest.create("/wallet/bing").needToken(true)
                    .param("mobile", mobile)
                    .param("countryCode", countryCode)
                    .param("verify", verify)
                    .param("pin", pin)
                    .param("bankCardType", bankCardType)
                    .param("securityMobileCode", securityMobileCode)
                    .param("securityMobile", securityMobile)
                    .param("securityVerify", securityVerify)
                    .param("isForgetPwd", if (AppConfig.mode != 0) 1 else 2)
                    .param("passwd", CryptoUtil.encryptPwd(pay)),
                object : Observer<BaseResp> {
                    override fun onChanged(baseResp: BaseResp) {
                        loadingLiveData.postValue(false)
                        if (baseResp.isOk) {
                            // Both branches post 1 on success, so the observer handles them the
                            // same way whichever backend answered.
                            sizeLiveData.postValue(1)
                        } else {
                            errorLiveData.postValue(baseResp.msg)
                        }
                    }

                })
        } else if (mode == 2) {
            // This request sends securityVerify as "verify", and it leaves out mobile,
            // countryCode, verify, pin and bankCardType.
            PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/activation")
                    .param("securityMobileCode", securityMobileCode)
                    .param("securityMobile", securityMobile)
                    .param("verify", securityVerify)
                    .param("payPassword", CryptoUtil.encryptPayPwd(pay)),
                object : Observer<PayResp> {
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
    }

    /**
     * This works like bindCard, but every mode other than 1 goes to the pay activation endpoint,
     * so there is no case in which nothing is sent.
     */
    fun bindMastercard(
        orderNumber: String,
        cardScheme: String,
        cardToken: String,
        securityMobileCode: String?,
        securityMobile: String?,
        securityVerify: String?,
        pay: String?,
        mode: Int
    ) {
        loadingLiveData.postValue(true)
        if (mode == 1) {
            model.sendRequest(
                HttpRequest.create("/wallet/bingMastercard")
                    .param("orderNumber", orderNumber)
                    .param("cardToken", cardToken)
                    .param("cardScheme", cardScheme)
                    .param("securityMobileCode", securityMobileCode)
                    .param("securityMobile", securityMobile)
                    .param("securityVerify", securityVerify)
                    .param("isForgetPwd", if (AppConfig.mode != 0) 1 else 2)
                    .param("passwd", CryptoUtil.encryptPwd(pay)),
                object : Observer<BaseResp> {
                    override fun onChanged(baseResp: BaseResp) {
                        loadingLiveData.postValue(false)
                        if (baseResp.isOk) {
                            sizeLiveData.postValue(1)
                        } else {
                            errorLiveData.postValue(baseResp.msg)
                        }
                    }

                })
        } else {
            PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/activation")
                    .param("securityMobileCode", securityMobileCode)
                    .param("securityMobile", securityMobile)
                    .param("verify", securityVerify)
                    .param("payPassword", CryptoUtil.encryptPayPwd(pay)), object : Observer<PayResp> {
                    override fun onChanged(resp: PayResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(1)
                        } else {
                            errorLiveData.postValue(resp.msg)
                            // Unlike the mode-1 branch, a failure here also posts 3 after the
                            // error message.
                            sizeLiveData.postValue(3)
                        }
                    }
                })
        }
    }

    /**
     * Both branches post 4 when the code is accepted. Only the mode-1 request uses bizType, and
     * only to pick the notice type.
     */
    fun verifySmsCode(mobile: String, countryCode: String, verify: String, bizType: Int,mode: Int) {
        loadingLiveData.postValue(true)
        if (mode == 1) {
            // SMS notice type for the business type
            var type: Any = 0
            // type stays the Int 0 for bizType 4 or any value not listed, and otherwise becomes a
            // String. For example, bizType 6 sends "7" and bizType 3 sends "8".
            when (bizType) {
                1, 2, 5, 6, 7 -> type = "7"
                3 -> type = "8"

            }
            val request = HttpRequest.create("/notice/verifySms").type(0).needToken(true)
                .param("mobile", mobile)
                .param("countryCode", countryCode)
                .param("verify", verify)
                .param("type", type)
            model.sendRequest(request, object : Observer<BaseResp> {
                override fun onChanged(resp: BaseResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        sizeLiveData.postValue(4)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })

        } else {
            // The pay endpoint takes countryCode as securityMobileCode and mobile as
            // securityMobile, and it ignores bizType.
            PayHttpClient.getInstance()
                .sendRequest(
                    PayRequest.create("/api-trade/api-trade/accountCustomer/verifySmsForSecurityMobile")
                        .param("securityMobileCode", countryCode)
                        .param("securityMobile", mobile)
                        .param("verify", verify),
                    object : Observer<PayResp> {
                        override fun onChanged(resp: PayResp) {
                            loadingLiveData.postValue(false)
                            if (resp.isOk) {
                                sizeLiveData.postValue(4)
                            } else {
                                errorLiveData.postValue(resp.msg)
                            }
                        }
                    })
        }
    }

    /**
     * Both branches post 2 when the SMS is sent, and on failure they post the error followed by 3.
     */
    fun sendSmsCode(mobile: String, countryCode: String, bizType: Int,mode: Int) {
        loadingLiveData.postValue(true)
        if (mode == 1) {
            // SMS notice type for the business type
            var type: Any = 0
            // This uses the same mapping as in verifySmsCode, so the send and verify steps for one
            // bizType use the same notice type.
            when (bizType) {
                1, 2, 5, 6, 7 -> type = "7"
                3 -> type = "8"
            }
            val request = HttpRequest.create("/notice/sendingSms").type(0).needToken(true)
                .param("mobile", mobile)
                .param("countryCode", countryCode)
                .param("type", type)
            model.sendRequest(request, object : Observer<BaseResp> {
                override fun onChanged(resp: BaseResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        sizeLiveData.postValue(2)
                    } else {
                        errorLiveData.postValue(resp.msg)
                        sizeLiveData.postValue(3)
                    }
                }

            })
        } else {
            // The grouping differs from the mode-1 type mapping. For example, bizType 5 gives
            // isActivate 1 here but type "7" above, and bizType 4 or an unlisted value leaves
            // isActivate at 0.
            var active = 0
            when (bizType) {
                1, 2, 6, 7 -> active = 2
                3, 5 -> active = 1
            }
            PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/bindSecurityMobileBySms")
                    .param("securityMobileCode", countryCode)
                    .param("securityMobile", mobile)
                    .param("isActivate", active), object : Observer<PayResp> {
                    override fun onChanged(resp: PayResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(2)
                        } else {
                            errorLiveData.postValue(resp.msg)
                            sizeLiveData.postValue(3)
                        }
                    }
                }
            )
        }

    }

    /**
     * Only mode 1 sends a request. It submits the old and new numbers, each with its own
     * verification code and a fixed type of 7, and posts 5 on success.
     */
    fun changeMobile(oldCodeMobile: String?, oldMobile: String?, oldCode: String?, newCodeMobile: String, newMobile: String, newCode: String, mode: Int) {
        loadingLiveData.postValue(true)
        if (mode == 1) {
            val request = HttpRequest.create("/wallet/changeMobile").needToken(true)
                .param("oldCountryCode", oldCodeMobile)
                .param("oldMobile", oldMobile)
                .param("oldVerifyCode", oldCode)
                .param("newCountryCode", newCodeMobile)
                .param("newMobile", newMobile)
                .param("newVerifyCode", newCode)
                .param("type", 7)
            model.sendRequest(request, object : Observer<BaseResp> {
                override fun onChanged(resp: BaseResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        sizeLiveData.postValue(5)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
        }

    }

    /**
     * There is no mode switch here: the update always goes through PayHttpClient with a token and
     * posts 5 on success.
     */
    fun updateSecurityMobile(codeMobile: String, mobile: String, code: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(
                PayRequest.create("/api-trade/api-trade/accountCustomer/updateSecurityMobile").needToken(true)
                    .param("securityMobileCode", codeMobile)
                    .param("verify", code)
                    .param("securityMobile", mobile),
                object : Observer<PayResp> {
                    override fun onChanged(resp: PayResp) {
                        loadingLiveData.postValue(false)
                        if (resp.isOk) {
                            sizeLiveData.postValue(5)
                            // The saved security mobile is overwritten only after the server
                            // accepts the change, so a failed update leaves PaySharedPrefs as it
                            // was.
                            PaySharedPrefs.getInstance().securityMobileCode = codeMobile
                            PaySharedPrefs.getInstance().securityMobile = mobile
                        } else {
                            errorLiveData.postValue(resp.msg)
                        }
                    }
                })
    }

    /**
     * The request is cached and does not toggle loading or post errors. A failed response, an
     * empty list or no region with status 1 all leave regionLiveData untouched.
     */
    fun loadCountryCodes() {
        val request: HttpRequest = HttpRequest.create("/common/countryCode").type(0).cache(true)
        model.sendRequest(request, object : Observer<BaseResp> {
            override fun onChanged(resp: BaseResp) {
                if (resp.isOk) {
                    // The TypeToken subclass keeps List<Region> at runtime so that getList can
                    // rebuild typed Region elements despite generic erasure.
                    val regions: List<Region>? = resp.getList(RegionListToken().type)
                    if (regions != null && regions.size > 0) {
                        // the region with status 1 is the default one
                        val position = regions.indexOfFirst { region -> region.status == 1 }
                        if (position >= 0) {
                            regionLiveData.postValue(regions[position])
                        }
                    }
                }
            }
        })
    }

    /**
     * Subclassing TypeToken captures List<Region> as the generic supertype, which is what .type
     * reads back.
     */
    class RegionListToken : TypeToken<List<Region>>()
}
