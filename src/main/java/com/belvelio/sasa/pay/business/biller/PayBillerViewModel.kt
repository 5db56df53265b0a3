/*
 * Backs biller payment screens: it pages through merchants, reads the cached balance, checks a
 * biller account, queries an exchange rate, looks up a receiver and submits the bill transfer.
 * Most network methods share one shape: set loading true, send one PayRequest, clear loading, then
 * post a parsed model or the server message. checkBiller is the exception: it touches neither
 * loading nor error and posts null on failure. transfer maps failure codes onto an index in the
 * inherited position LiveData, using the balance cache for code 507. refreshBalance is synchronous
 * and makes no request.
 */
package com.belvelio.sasa.pay.business.biller

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayBillerInfoModel
import com.belvelio.sasa.pay.bean.PayRecentTransferModel
import com.belvelio.sasa.pay.bean.PayServiceListModel
import com.belvelio.sasa.pay.cache.PayBalanceCache

class PayBillerViewModel(application: Application) : PayBaseViewModel(application) {

    /**
     * Declared var: if the field were reassigned, observers already attached to the old instance
     * would stop receiving updates.
     */
    var serviceList = MutableLiveData<PayServiceListModel>()


    /**
     * Nullable because refreshBalance posts whatever the cache returns, which can be null.
     */
    val balance = MutableLiveData<PayBalanceModel?>()
    val billerInfo = MutableLiveData<PayBillerInfoModel?>() //账号校验
    val currentRate = MutableLiveData<String?>() //实时汇率
    val recentTransfer = MutableLiveData<PayRecentTransferModel?>()

    fun loadMerchants(accountType: Int, pageNum: Int, country: String, merchantType: Int) {
        loadingLiveData.postValue(true)

        // The page size is fixed at 10, so pageNum selects which block of 10 merchants comes back.
        val request = PayRequest.create("/api-query/api-query/account/slideMerchant")
            .param("accountType", accountType)
            .param("pageSize", 10)
            .param("merchantType", merchantType)
            .param("country", country)
            .param("pageNum", pageNum)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                serviceList.postValue(it.getData(PayServiceListModel::class.java))
            } else {
                errorLiveData.postValue(it.msg)
            }
        })
    }

    /**
     * Reads PayBalanceCache directly, so the value is only as recent as the last cache write.
     */
    fun refreshBalance() {
        balance.postValue(PayBalanceCache.getInstance().loadPayBalance())
    }

    fun transfer(
        amount: String,
        currency: String,
        openId: String,
        payPassword: String?,
        fingerPayPassword: String?,
        billerAccount: String,
        billerAccountName: String?,
        toAmount: String?,
        toCurrency: String?,
        currentRate: String?,
    ) {
        loadingLiveData.postValue(true)

        // payPassword is encrypted with CryptoUtil before sending, while fingerPayPassword is sent
        // as given. The remark, account type and transaction type are fixed.
        val request = PayRequest.create("/api-trade/api-trade/transfer/transfer")
            .param("amount", amount)
            .param("currency", currency)
            .param("openId", openId)
            .param("transferRemark", "")
            .param("accountType", 0)
            .param("payPassword", CryptoUtil.encrypt(payPassword))
            .param("fingerPayPassword", fingerPayPassword)
            .param("transactionType", 5) //充值Bill
            .param("toAccountType", 2) // 充值Bill
            .param("billerAccount", billerAccount)
            .param("billerAccountName", billerAccountName)
            .param("toAmount", toAmount)
            .param("toCurrency", toCurrency)
            .param("currentRate", currentRate)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                sizeLiveData.postValue(1)
            } else {
                // Maps the error code onto a position: 510 gives 3, 505 gives 1 and 507 gives 2 or
                // 0. Any other code only posts the message, and those three codes post no message
                // except the 507 branch that posts 0.
                when (it.code) {
                    510 -> {
                        positionLiveData.postValue(3)
                    }
                    505 -> {
                        positionLiveData.postValue(1)
                    }
                    507 -> {
                        val model = PayBalanceCache.getInstance().loadPayBalance()
                        // For example, a cached kycCategory of 2 posts position 2 with no message.
                        // A kycCategory of 3 or higher, or no cached balance, posts the message
                        // and position 0.
                        if (model == null || model.kycCategory >= 3) {
                            errorLiveData.postValue(it.msg)
                            positionLiveData.postValue(0)
                        } else {
                            positionLiveData.postValue(2)
                        }
                    }

                    else -> {
                        errorLiveData.postValue(it.msg)
                    }
                }
            }
        })
    }

    //校验转账账号是否存在
    fun checkBiller(billerAccount: String) {
        // Leaves the loading flag alone, and any failure becomes a null biller info with no error
        // message.
        val request = PayRequest.create("/api-trade/api-trade/biller/checkBiller")
            .param("billerAccount", billerAccount)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            if (it.isOk) {
                billerInfo.postValue(it.getData(PayBillerInfoModel::class.java))
            } else {
                billerInfo.postValue(null)
            }
        })
    }

    //查询汇率
    fun queryRate(sourceCurrency: String, targetCurrency: String) {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-trade/api-trade/exchangeRate/queryRate")
            .param("sourceCurrency", sourceCurrency)
            .param("targetCurrency", targetCurrency)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                // Reads the currentRate field of the reply as a string and posts it as is.
                val rate = it.getPayBasicValue("currentRate")
                currentRate.postValue(rate)
            } else {
                errorLiveData.postValue(it.msg)
            }
        })
    }

    /**
     * 接收方查询
     */
    fun loadReceiver(accountType: Int, openId: String?, mobile: String?, receiverFendanoUserId: String?) {
        // openId, mobile and receiverFendanoUserId may each be null; they are passed to the
        // request unchanged.
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-query/api-query/account/getReceiver")
            .param("accountType", accountType)
            .param("openId", openId)
            .param("mobile", mobile)
            .param("receiverFendanoUserId", receiverFendanoUserId)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                recentTransfer.postValue(it.getData(PayRecentTransferModel::class.java))
            } else {
                errorLiveData.postValue(it.msg)
                // Posting null on failure clears any receiver left over from an earlier lookup.
                recentTransfer.postValue(null)
            }
        })
    }
}
