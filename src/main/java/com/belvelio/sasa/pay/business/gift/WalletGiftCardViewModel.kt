/*
 * Runs the gift-card network calls and publishes their outcomes through LiveData for activities to
 * observe. The gift-card list and the banner lookup go through HttpClient; on success they post a
 * parsed bean, otherwise they post the server message to errorLiveData. Sending a red packet goes
 * through PayHttpClient and passes the raw PayResp on. Each callback clears loadingLiveData, and
 * postValue lets results be published from whatever thread the client calls back on.
 */
package com.belvelio.sasa.pay.business.gift

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.belvelio.sasa.common.http.BaseResp
import com.belvelio.sasa.common.http.CryptoUtil
import com.belvelio.sasa.common.http.HttpClient
import com.belvelio.sasa.common.http.HttpRequest
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.business.gift.bean.WalletGiftCardBean

class WalletGiftCardViewModel(application: Application) : PayBaseViewModel(application) {

    private val giftCardPath = "/common/redpack/giftcard"

    private val giftCardDetailPath = "/common/redpack/getGiftcard"

    /**
     * Filled by loadGiftCards, only on a successful response.
     */
    val giftCardListLiveData = MutableLiveData<List<WalletGiftCardBean>>()

    /**
     * Receives every sendRedPacket response, whether it succeeded or failed, so observers must
     * inspect its status themselves.
     */
    val payResultLiveData = MutableLiveData<PayResp>()

    /**
     * Filled by loadGiftCardBanner; WalletGiftCardDetailsActivity loads its icon into the card
     * image.
     */
    val bannerLiveData = MutableLiveData<WalletGiftCardBean>()

    fun loadGiftCards() {
        HttpClient.getInstance().sendRequest(HttpRequest.create(giftCardPath), Observer { any ->
            val resp = any as BaseResp
            if (resp.isOk) {
                // GiftCardListType keeps the List<WalletGiftCardBean> element type at runtime so
                // getList can build typed beans; the cast restates that type.
                giftCardListLiveData.postValue(resp.getList(GiftCardListType().type) as List<WalletGiftCardBean>)
            } else {
                errorLiveData.postValue(resp.msg)
            }
            loadingLiveData.postValue(false)
        })
    }

    fun sendRedPacket(
        currency: String?,
        packetType: String?,
        number: String?,
        singleAmount: String?,
        accountType: String?,
        groupId: String?,
        greeting: String?,
        targetFendanoUserId: String?,
        targetAccountType: String?,
        payPassword: String?,
        fingerPayPassword: String?,
        clientMsgId: String?,
        giftImg: String?
    ) {
        loadingLiveData.postValue(true)
        // Only payPassword is encrypted with CryptoUtil before sending. Every other argument,
        // fingerPayPassword included, is sent exactly as passed.
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/redpack/sendRedPack")
                .param("currency", currency)
                .param("packetType", packetType)
                .param("number", number)
                .param("singleAmount", singleAmount)
                .param("accountType", accountType)
                .param("groupId", groupId)
                .param("greeting", greeting)
                .param("targetFendanoUserId", targetFendanoUserId)
                .param("targetAccountType", targetAccountType)
                .param("payPassword", CryptoUtil.encrypt(payPassword))
                .param("fingerPayPassword", fingerPayPassword)
                .param("clientMsgId", clientMsgId)
                .param("giftImg", giftImg),
            Observer<PayResp> { payResp ->
                loadingLiveData.postValue(false)
                payResultLiveData.postValue(payResp)
            }
        )
    }


    fun loadGiftCardBanner(id: String?) {
        loadingLiveData.postValue(true)
        // The id must be a decimal integer string. For example, "42" is sent as the number 42,
        // while null fails at !! and "abc" throws NumberFormatException, both before any request
        // is made.
        HttpClient.getInstance().sendRequest(HttpRequest.create(giftCardDetailPath).param("id", id!!.toInt()), Observer { any ->
            val resp = any as BaseResp
            if (resp.isOk) {
                // getData maps the response data onto a single WalletGiftCardBean.
                bannerLiveData.postValue(resp.getData(
                    WalletGiftCardBean::class.java))
            } else {
                errorLiveData.postValue(resp.msg)
            }
            // Runs after both branches, so the loading state set above ends once any response
            // arrives.
            loadingLiveData.postValue(false)
        })
    }

}
