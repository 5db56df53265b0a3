/*
 * Loads watch history pages and clears all history through HTTP requests, and hands results to the
 * activity through two LiveData fields. Each page response becomes a WatchHistoryPageData marked
 * as an append or a first page. A clear either posts true to clearResult or sends the server
 * message to the base class's error LiveData.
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
import com.belvelio.sasa.watch.business.bean.WatchHistoryPageData;

/**
 * 功能描述:播放记录页面数据加载ViewModel
 *
 */
public class MyHistoryViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Written with postValue from response callbacks; if several values are posted before the main
     * thread runs, observers receive only the last one.
     */
    private MutableLiveData<WatchHistoryPageData> historyData = new MutableLiveData<>();
    private MutableLiveData<Boolean> clearResult = new MutableLiveData<>();

    public MyHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getClearResult() {
        return clearResult;
    }

    public MutableLiveData<WatchHistoryPageData> getHistoryData() {
        return historyData;
    }

    /**
     * 加载数据
     */
    public void loadHistory(int page) {

        if (getHistoryData() == null) {
            historyData = new MutableLiveData<>();
        }

        // Each request asks for 40 records of the given page and flags page 0 as the first page.
        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/historyList")
                .addParam("page", page)
                .addParam("size", 40)
                .setFirstPage(page == 0);

        getModel().execute(httpRequest, baseResp -> onHistoryResponse(page, baseResp));
    }


    /**
     * 播放记录页面数据加载
     */
    private void onHistoryResponse(int page, BaseResp baseResp) {
        // A missing body still produces a page object, so the observer is always called. Its
        // success flag then keeps the class default, because only the else branch sets it from
        // baseResp.
        WatchHistoryPageData watchHistoryPageData = baseResp.getData(WatchHistoryPageData.class);

        if (watchHistoryPageData == null) {
            watchHistoryPageData = new WatchHistoryPageData();
        } else {
            watchHistoryPageData.setCount(watchHistoryPageData.getCount());
            watchHistoryPageData.setRequestSuccess(baseResp.isOk());
        }
        // Page 0 replaces the list and any later page appends, for example page 2 sets append to
        // true.
        watchHistoryPageData.setAppend(page != 0);

        if (getHistoryData() != null) {
            getHistoryData().postValue(watchHistoryPageData);
        }
    }

    /**
     * 删除播放记录
     */
    public void clearHistory() {
        // Deletes all history with no parameters; the response goes to onLiveTvPageLoaded.
        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/delHistory");
        getModel().execute(httpRequest, this::onLiveTvPageLoaded);
    }

    /**
     * 删除播放记录请求
     */
    private void onLiveTvPageLoaded(BaseResp baseResp) {
        // Only success reaches clearResult, and always as true; a failure posts the server message
        // to the error LiveData instead.
        if (baseResp.isOk()) {
            getClearResult().postValue(true);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }
}
