/*
 * Loads pay-per-view order pages over HTTP and posts each as WatchPayHistoryPageData to the
 * history LiveData, marked as a first page or an append. A second LiveData, refreshState, is
 * exposed to the activity, which empties its list when it receives true.
 */
package com.belvelio.sasa.watch.business.profile.history;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.WatchPayHistoryPageData;

/**
 * 功能描述: 点播支付记录
 *
 */
public class WatchPayHistoryViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private MutableLiveData<WatchPayHistoryPageData> historyData = new MutableLiveData<>();
    /**
     * Observed by the activity, where a true value empties the order list.
     */
    private MutableLiveData<Boolean> refreshState = new MutableLiveData<>();

    public WatchPayHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getRefreshState() {
        return refreshState;
    }

    public MutableLiveData<WatchPayHistoryPageData> getHistoryData() {
        return historyData;
    }

    /**
     * 加载数据
     */
    public void loadOrders(int page) {

        if (getHistoryData() == null) {
            historyData = new MutableLiveData<>();
        }

        // Requests 40 orders per page and flags page 0 as the first page.
        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/order/listOrder")
                .addParam("page", page)
                .addParam("size", 40)
                .setFirstPage(page == 0);

        getModel().execute(httpRequest, baseResp -> onOrderResponse(page, baseResp));
    }


    /**
     * 点播支付订单数据加载
     */
    private void onOrderResponse(int page, BaseResp baseResp) {
        // A null body becomes an empty page object so the observer still runs; only a parsed body
        // gets its success flag from baseResp.
        WatchPayHistoryPageData watchPayHistoryPageData = baseResp.getData(WatchPayHistoryPageData.class);

        if (watchPayHistoryPageData == null) {
            watchPayHistoryPageData = new WatchPayHistoryPageData();
        } else {
            watchPayHistoryPageData.setCount(watchPayHistoryPageData.getCount());
            watchPayHistoryPageData.setRequestSuccess(baseResp.isOk());
        }
        // Page 0 replaces the list and later pages append.
        watchPayHistoryPageData.setAppend(page != 0);

        if (getHistoryData() != null) {
            // postValue hands the value to the main thread, so when posts come in quick succession
            // only the latest reaches the observer.
            getHistoryData().postValue(watchPayHistoryPageData);
        }
    }
}
