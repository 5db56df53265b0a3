/*
 * Sends the history and delete requests through the model from getModel and hands the results to
 * the fragment as LiveData. A successful reply posts the decoded TransactionModel, or the order id
 * that was deleted. A failure sets the server's message on the inherited error LiveData.
 */
package com.belvelio.sasa.wallet.business.wallet.transaction;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.TransactionModel;

public class TransactionHistoryViewModel extends AbsViewModel<WalletViewModel> {

    /**
     * Posted with postValue, so a callback running off the main thread can still deliver to
     * observers.
     */
    private MutableLiveData<TransactionModel> historyData = new MutableLiveData<>();
    private MutableLiveData<String> deletedOrderIdData = new MutableLiveData<>();


    public TransactionHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * page is sent as a string. pageNumber is fixed at 50, the same size below which showHistory
     * turns load-more off.
     */
    public void loadHistory(long lastUpdateTime, int page, int type) {
        getModel().execute(HttpRequest.create("/wallet/transactionHistory")
                        .param("lastUpdateTime", lastUpdateTime)
                        .param("page", (Object) ("" + page))
                        .param("pageNumber", 50)
                        .param("type", type),
                resp -> handleHistoryResult(resp));
    }

    private void handleHistoryResult(BaseResp resp) {
        if (resp.isOk()) {
            historyData.postValue(resp.getData(TransactionModel.class));
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public void deleteHistory(String orderId) {
        getModel().execute(HttpRequest.create("/wallet/deleteTransactionHistory")
                .param("orderId", (Object) orderId),
                resp -> handleDeleteResult(orderId, resp));
    }

    /**
     * orderId is captured by the request callback, so on success the fragment learns which row to
     * remove.
     */
    private void handleDeleteResult(String orderId, BaseResp resp) {
        if (resp.isOk()) {
            deletedOrderIdData.postValue(orderId);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }


    public MutableLiveData<TransactionModel> getHistoryData() {
        return historyData;
    }

    public MutableLiveData<String> getDeletedOrderIdData() {
        return deletedOrderIdData;
    }
}
