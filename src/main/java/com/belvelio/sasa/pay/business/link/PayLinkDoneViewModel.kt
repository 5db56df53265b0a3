/*
 * Wraps three pay-server requests, which load the card list, set a default card and delete a card,
 * and reports each outcome through LiveData that the activity observes. Every call posts loading
 * true before sending and false when the response arrives. It then posts either the payload or the
 * server message to errorLiveData. The set-default and delete calls post back the same cardId they
 * were given, not data from the response, so the screen edits its local list by that id.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.google.gson.reflect.TypeToken

class PayLinkDoneViewModel(application: Application) : PayBaseViewModel(application) {

    val linkListLiveData: MutableLiveData<List<PayLinkMasterModel>> = MutableLiveData()
    val defaultCardIdLiveData: MutableLiveData<String> = MutableLiveData()
    val deleteCardIdLiveData: MutableLiveData<String> = MutableLiveData()

    fun loadCards() {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-query/api-query/accountCard/customerCards")
                .addParam("tradeType", -1)
                .addParam("accountType", 0)
        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                // The anonymous TypeToken keeps the generic element type so the response list is
                // parsed into PayLinkMasterModel items.
                linkListLiveData.postValue(it.getList(object : TypeToken<List<PayLinkMasterModel>>() {}.type))
            } else {
                errorLiveData.postValue(it.msg)
            }
        })
    }

    fun setDefaultCard(cardId: String) {
        loadingLiveData.postValue(true)
        val request = PayRequest.create("/api-query/api-query/accountCard/setDefaultCard")
                .addParam("newDefaultCardId", cardId)
        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                // Posts the requested id, which the activity uses to move that row to the top.
                defaultCardIdLiveData.postValue(cardId)
            } else {
                errorLiveData.postValue(it.msg)
            }
        })
    }

    fun moveCard(cardId: String) {
        loadingLiveData.postValue(true)
        // Deletion endpoint; the card is removed locally only after this succeeds, through
        // deleteCardIdLiveData.
        val request = PayRequest.create("/api-trade/api-trade/accountCard/moveCards")
                .addParam("accountType", 0)
                .addParam("cardId", cardId)
        PayHttpClient.getInstance().sendRequest(request, Observer {
            loadingLiveData.postValue(false)
            if (it.isOk) {
                deleteCardIdLiveData.postValue(cardId)
            } else {
                errorLiveData.postValue(it.msg)
            }
        })
    }
}
