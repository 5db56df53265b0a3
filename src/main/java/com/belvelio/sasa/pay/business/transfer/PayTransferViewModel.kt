/*
 * Backs the transfer screens: each public method sends one pay-server request or runs a local
 * friend query, then publishes the outcome on one of the LiveData fields or on the base class's
 * loading, error, size and position streams. fetchReceiver, transfer and queryRate wrap their
 * request in a loading flag that is cleared whatever the reply. transfer is the most involved
 * path: it encrypts the password and sends the order. On success it builds a chat message result
 * for chat transfers. On failure it deletes the pending chat message before turning the error code
 * into a position value.
 */
package com.belvelio.sasa.pay.business.transfer

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.bean.ChatTransferResult
import com.belvelio.sasa.common.bean.Friend
import com.belvelio.sasa.common.db.dao.FriendDao
import com.belvelio.sasa.common.db.dao.MessageDao
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.TimeUtil
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayRateRuleModel
import com.belvelio.sasa.pay.bean.PayRecentTransferModel
import com.belvelio.sasa.pay.business.transfer.bean.SearchUserExistResultBean
import com.belvelio.sasa.pay.cache.PayBalanceCache
import com.google.gson.reflect.TypeToken
import org.litepal.crud.callback.FindMultiCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback

class PayTransferViewModel(application: Application) : PayBaseViewModel(application) {
    val recentTransfers = MutableLiveData<ArrayList<PayRecentTransferModel>>()
    val searchUserResult = MutableLiveData<SearchUserExistResultBean>()
    val friends = MutableLiveData<List<Friend>>()
    /**
     * Used only by checkMobileExists; other failures go to the inherited errorLiveData.
     */
    val errorMessage = MutableLiveData<String>()
    val balance = MutableLiveData<PayBalanceModel>()
    val recentTransfer = MutableLiveData<PayRecentTransferModel>()
    val rateRule = MutableLiveData<PayRateRuleModel>()
    /**
     * Filled by queryRate; inside transfer, the parameter of the same name hides this field.
     */
    val currentRate = MutableLiveData<String>()
    val transferResult = MutableLiveData<ChatTransferResult>()

    fun loadRecentPayees() {
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/tradeTransfer/recentPayee")
            .enableAuth(true),
            Observer {
                if (it.isOk) {
                    // Failures are dropped without notice, leaving the previous list in place.
                    recentTransfers.postValue(it.getList<ArrayList<PayRecentTransferModel>>(object : TypeToken<ArrayList<PayRecentTransferModel>>() {}.type))
                }
            })
    }

    fun checkMobileExists(mobile: String, mobileCode: String) {
        var searchMobile = mobile
        // Input that is not numeric, or whose digits exceed the Long range, throws here and is sent
        // unchanged. For example, "0771234567" becomes "771234567", and "07712345678" becomes
        // "7712345678".
        try {
            // a purely numeric input is sent without leading zeros
            searchMobile = mobile.toLong().toString()
        } catch (e: Exception) {
        }
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/account/mobileExists")
            .add("mobileCode", mobileCode)
            .add("mobile", searchMobile),
            Observer { resp ->
                if (resp.isOk) {
                    // Carries the normalized number that was searched, so an observer can tell
                    // which input a reply belongs to.
                    val result = SearchUserExistResultBean()
                    result.isExist = resp.getPayBasicValue("exists")?.toBoolean()!!
                    result.searchMobileContent = searchMobile
                    // Set, not posted (replies come on the main thread): a posted reply still pending
                    // would be replaced by a shorter input's later reply, which the screen then drops.
                    searchUserResult.value = result
                } else {
                    errorMessage.postValue(resp.msg)
                }
            })
    }

    fun searchFriends(mobile: String) {
        // Uses the same normalization as checkMobileExists, so local and server searches use the
        // same digits.
        var searchMobile = mobile
        try {
            // a purely numeric input is searched without leading zeros
            searchMobile = mobile.toLong().toString()
        } catch (e: Exception) {
        }
        // Queries the local friend table rather than the server; whatever list the callback
        // returns is posted as is.
        FriendDao.getInstance().searchFriends(searchMobile, object : FindMultiCallback<Friend> {
            override fun onFinish(allFriends: List<Friend>) {
                friends.postValue(allFriends)
            }
        })
    }

    /**
     * The receiver can be named by openId, by mobile with its code, or by user id; all of them are
     * sent and any may be null.
     */
    fun fetchReceiver(accountType: Int, openId: String?, mobile: String?, mobileCode: String?, receiverFendanoUserId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/account/getReceiver")
            .add("accountType", accountType)
            .add("mobileCode", mobileCode)
            .add("openId", openId)
            .add("mobile", mobile)
            .add("receiverFendanoUserId", receiverFendanoUserId),
            Observer {
                loadingLiveData.postValue(false)
                if (it.isOk) {
                    recentTransfer.postValue(it.getData(PayRecentTransferModel::class.java))
                } else {
                    errorLiveData.postValue(it.msg)
                    // Null is posted on failure, so observers of recentTransfer must treat null as
                    // the failed case.
                    recentTransfer.postValue(null)
                }
            })
    }

    /**
     * A single shared observer that discards every reply, for requests whose outcome the screen
     * never uses.
     */
    private object IgnoreObserver : Observer<PayResp> {
        override fun onChanged(resp: PayResp) {
            onResult(resp)
        }

        private fun onResult(resp: PayResp) {
            //ignore
        }
    }

    /**
     * Sends a paying notice with the sender's openId from PaySharedPrefs; it sets no loading flag
     * and publishes no result.
     */
    fun notifyPaying(toOpenId: String, orderID: String) {
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-trade/api-trade/tradePushNotice/paying")
            .add("fromOpenId", PaySharedPrefs.getInstance().getOpenId())
            .add("toOpenId", toOpenId)
            .add("orderId", orderID), IgnoreObserver)
    }

    /**
     * Most parameters go to the server unchanged; friend and isChatTransfer are also read when the
     * reply arrives, and accountType is always sent as 0.
     */
    fun transfer(amount: String, currency: String, openId: String, transferRemark: String?,
                 payPassword: String?, fingerPayPassword: String?, transactionType: Int,
                 toAccountType: Int, orderId: String?, toAmount: String?,
                 toCurrency: String?, currentRate: String?, isChatTransfer: Int, friend: Friend?, clientMsgId: String?) {
        loadingLiveData.postValue(true)
        // Encrypted once before sending; the same value later decides the type set on a chat
        // result.
        val encryptPwd = CryptoUtil.encrypt(payPassword)
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-trade/api-trade/transfer/transfer")
            .add("amount", amount)
            .add("currency", currency)
            .add("openId", openId)
            .add("orderId", orderId)
            .add("accountType", 0)
            .add("transferRemark", transferRemark)
            .add("payPassword", encryptPwd)
            .add("transactionType", transactionType)
            .add("toAccountType", toAccountType)
            .add("fingerPayPassword", fingerPayPassword)
            .add("toAmount", toAmount)
            .add("toCurrency", toCurrency)
            .add("currentRate", currentRate)
            .add("isChatTransfer", isChatTransfer)
            .add("clientMsgId", clientMsgId),
            Observer {
                loadingLiveData.postValue(false)
                when {
                    it.isOk -> {
                        // A value of 1 on sizeLiveData marks success for every transfer; only chat
                        // transfers (isChatTransfer 1) also publish a ChatTransferResult.
                        sizeLiveData.postValue(1)
                        if (isChatTransfer == 1) {
                            val payResult: ChatTransferResult = it.getData(ChatTransferResult::class.java)
                            // A null friend leaves the target id and mobile null.
                            payResult.setToId(friend?.targetId)
                            payResult.setToMobile(friend?.mobile)
                            payResult.setType(if (encryptPwd != null) "2" else "1") //1表示免密，2表示密码支付
                            payResult.openPaymentId
                            // The caller's clientMsgId ties the result to the pending chat
                            // message, while msgId and msgTime are made fresh on the device from
                            // the Snowflake generator and TimeUtil's server-seconds clock.
                            payResult.clientMsgId = clientMsgId
                            payResult.msgId = SnowflakeIdGenerator.getInstance().nextIdText()
                            payResult.msgTime = TimeUtil.serverSecondsString()
                            transferResult.postValue(payResult)
                        }
                    }
                    else -> {
                        /**
                         * 删除支付消息
                         */
                        MessageDao.getInstance().deleteMessageByClientId(clientMsgId, object : UpdateOrDeleteCallback {
                            // The code is mapped only after the delete finishes, whatever
                            // rowsAffected is.
                            override fun onFinish(rowsAffected: Int) {
                                // Code 505 maps to position 1 and 510 to position 3. Code 507 maps
                                // either to position 2 or to an error with position 0. Any other
                                // code only shows the message.
                                when (it.code) {
                                    505 -> positionLiveData.postValue(1)
                                    507 -> {
                                        // Read from the local balance cache, not the server; a
                                        // null cache falls to the error branch.
                                        val balanceModel = PayBalanceCache.getInstance().loadPayBalance()
                                        // A kycCategory of 2 posts position 2, while 3 or more
                                        // posts the message and position 0.
                                        if (balanceModel != null && balanceModel.kycCategory < 3) {
                                            positionLiveData.postValue(2)
                                        } else {
                                            errorLiveData.postValue(it.msg)
                                            positionLiveData.postValue(0)
                                        }
                                    }
                                    510 -> positionLiveData.postValue(3)
                                    else -> errorLiveData.postValue(it.msg)
                                }
                            }
                        })
                    }
                }
            })
    }

    fun loadBalance() {
        // The account is looked up by the signed-in user's id; a failed reply changes nothing.
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-query/api-query/balance/queryAccountBalance")
            .enableAuth(true)
            .add("accountId", UserCookies.getUserInfo().userId),
            Observer { resp ->
                if (resp.isOk) {
                    balance.postValue(resp.getData(PayBalanceModel::class.java))
                }
            })
    }

    fun queryRate(sourceCurrency: String, targetCurrency: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(PayRequest.of("/api-trade/api-trade/exchangeRate/queryRate")
            .add("sourceCurrency", sourceCurrency)
            .add("targetCurrency", targetCurrency),
            Observer { resp ->
                loadingLiveData.postValue(false)
                when (resp.isOk) {
                    true -> {
                        // The rate is posted as the string the server returned, which can be null
                        // because getPayBasicValue's result is nullable.
                        currentRate.postValue(resp.getPayBasicValue("currentRate"))
                    }
                    else -> {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }
}
