/*
 * Backs balance lookup, card listing, exchange-rate quotes and recharge or withdrawal submission
 * by sending PayRequests through PayHttpClient. Results arrive in Observer callbacks and are
 * posted into LiveData that the UI observes. Every call except queryBalance posts loading true
 * before sending and false first thing in its callback, so loading clears on success and failure
 * alike. Successful payloads are parsed into model types, while failures post the server message
 * to errorLiveData. The loading, error and size LiveData are inherited from PayBaseViewModel and
 * shared with the screen.
 */
package com.belvelio.sasa.pay.business.balance

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.pay.bean.PayRateModel
import com.belvelio.sasa.pay.bean.PayRateRuleModel
import com.belvelio.sasa.pay.icon.LinkTypeIcons

/**
 * 余额的ViewModel
 */
class PayBalanceViewModel(application: Application) : PayBaseViewModel(application) {

    /**
     * Posted only when the balance query succeeds; a failure leaves the last value in place and
     * posts nothing.
     */
    val balanceLiveData = MutableLiveData<PayBalanceModel>()
    val rateRuleLiveData = MutableLiveData<PayRateRuleModel>()
    /**
     * Each entry already carries its icon resource when posted, set from its isCard flag.
     */
    val linkMastersLiveData = MutableLiveData<List<PayLinkMasterModel>>()
    /**
     * Receives a code only when a submission fails with 503; other failures reach errorLiveData
     * alone.
     */
    val resultCodeLiveData = MutableLiveData<Int>()
    val rateLiveData = MutableLiveData<PayRateModel>()

    /**
     * 查询余额
     */
    fun queryBalance() {
        // Requires a signed-in user, since getUserInfo().userId is read directly. There is no
        // loading indicator and no error reporting on this call.
        PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-query/api-query/balance/queryAccountBalance").addParam("accountId", UserCookies.getUserInfo().userId), Observer {
            it.run {
                if (isOk()) {
                    balanceLiveData.postValue(getData(PayBalanceModel::class.java))
                }
            }
        })
    }

    /**
     * 查询客户的卡
     */
    fun queryCustomerCards(tradeType: Int, currency: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-query/api-query/accountCard/customerCards")
                        .addParam("tradeType", tradeType)
                        .addParam("currency", currency)
                        .addParam("accountType", 0),
                Observer {
                    loadingLiveData.postValue(false)
                    it.run {
                        if (it.isOk()) {
                            // The TypeToken supplies the full generic type
                            // List<PayLinkMasterModel>, which a plain Class cannot carry, so
                            // getList can build typed entries.
                            val linkList = getList<ArrayList<PayLinkMasterModel>>(PayLinkMasterTypeToken().type) as ArrayList<PayLinkMasterModel>
                            for (i in 0 until linkList.size) {
                                // Resolves the icon here, so observers receive entries ready to
                                // display without a further lookup per item.
                                linkList[i].cardIconId = LinkTypeIcons.iconResFor(linkList[i].isCard)
                            }

                            linkMastersLiveData.postValue(linkList)
                        } else {
                            errorLiveData.postValue(msg)
                        }
                    }
                })
    }

    /**
     * 充值或提现
     */
    fun submitRechargeOrWithdrawal(type: Int, amount: String?, cpgToken: String?, currency: String?, payPassword: String?, fingerPayPassword: String?, cpgCurrency: String?, cpgAmount: String?, currentRate: String?, currentRateId: String?, method: Int) {
        // Only payPassword passes through CryptoUtil.encrypt; fingerPayPassword and every other
        // value are sent as given.
        loadingLiveData.postValue(true)
        // type 0 selects the recharge endpoint and any other value selects withdrawal. For
        // example, type 1 and type 5 both withdraw.
        PayHttpClient.getInstance().sendRequest(
                PayRequest.create(if (type == 0) "/api-trade/api-trade/recharge/recharge" else "/api-trade/api-trade/withdrawal/withdrawal")
                        .addParam("amount", amount)
                        .addParam("cpgToken", cpgToken)
                        .addParam("currency", currency)
                        .addParam("accountType", 0)
                        .addParam("fingerPayPassword", fingerPayPassword)
                        .addParam("payPassword", CryptoUtil.encrypt(payPassword))
                        .addParam("cpgCurrency", cpgCurrency)
                        .addParam("cpgAmount", cpgAmount)
                        .addParam("currentRate", currentRate)
                        .addParam("currentRateId", currentRateId)
                        .addParam("method", method), Observer {
            loadingLiveData.postValue(false)
            it.run {
                if (isOk()) {
                    // Success carries no payload, and posting 1 to sizeLiveData is the only
                    // success signal this method emits.
                    sizeLiveData.postValue(1)
                } else {
                    errorLiveData.postValue(msg)
                    // A 503 is also forwarded as a code. For example, a failure with code 400
                    // posts only its message, while 503 posts the message and then the code.
                    if (code == 503) {
                        resultCodeLiveData.postValue(code)
                    }
                }
            }
        })
    }

    /**
     * 查询兑换的价格
     */
    fun queryExchangeRate(amount: String, cpgToken: String, sourceCurrency: String) {
        // Quotes converting amount from sourceCurrency for the given payment token; the result
        // arrives as a PayRateModel.
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
                PayRequest.create("/api-trade/api-trade/exchangeRate/queryExchangeRate")
                        .addParam("amount", amount)
                        .addParam("cpgToken", cpgToken)
                        .addParam("sourceCurrency", sourceCurrency)
                        .addParam("accountType", 0),
                Observer {
                    loadingLiveData.postValue(false)
                    it.run {
                        if (it.isOk()) {
                            rateLiveData.postValue(getData(PayRateModel::class.java))
                        } else {
                            errorLiveData.postValue(msg)
                        }
                    }
                })

    }
}
