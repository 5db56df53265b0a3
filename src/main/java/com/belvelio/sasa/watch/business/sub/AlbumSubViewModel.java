/*
 * Pages through the user's subscribed albums and sends unsubscribe requests. loadSubscribeList
 * moves the page counter before each request, and onListResult posts the parsed page to
 * subscribeList, or null on failure. The fragment reads getPage when a result arrives and may call
 * rollbackPage. unsubscribe hands back one shared LiveData that receives the raw response of every
 * unsubscribe call.
 */
package com.belvelio.sasa.watch.business.sub;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AlbumSubViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Zero-based page index, sent as "page" and changed only by loadSubscribeList and
     * rollbackPage.
     */
    private int page = 0; // 当前页数
    private int pageSize = 10;

    private MutableLiveData<BaseListRespond<AlbumSubscriptionResultEntity>> subscribeList = new MutableLiveData<>();
    private MutableLiveData<BaseResp> unsubscribeResult;

    public AlbumSubViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPage() {
        return page;
    }

    public void rollbackPage() {
        page--;
    }

    public MutableLiveData<BaseListRespond<AlbumSubscriptionResultEntity>> getSubscribeList() {
        return subscribeList;
    }

    /**
     * A refresh resets the counter to page 0, while a load-more advances it first: after pages 0
     * and 1, it requests page 2. The lambda captures isLoadMore so the callback knows which case
     * failed.
     */
    public void loadSubscribeList(boolean isLoadMore) {
        if (isLoadMore) {
            page++;
        } else {
            page = 0;
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/subscribeList")
                .param("page", page)
                .param("size", pageSize);
        getModel().request(request, resp -> onListResult(isLoadMore, resp));
    }

    @SuppressWarnings("unchecked")
    private void onListResult(boolean isLoadMore, BaseResp resp) {
        if (resp.isOk()) {
            // The TypeToken keeps the generic argument that a class literal cannot carry, so the
            // data is parsed as a BaseListRespond of AlbumSubscriptionResultEntity.
            Type type = new TypeToken<BaseListRespond<AlbumSubscriptionResultEntity>>() {
            }.getType();
            BaseListRespond<AlbumSubscriptionResultEntity> listRespond = (BaseListRespond<AlbumSubscriptionResultEntity>) resp.getDataByType(type);
            getSubscribeList().postValue(listRespond);
        } else {
            // Undoing the increment makes a retried load-more ask for the same page again; for
            // example, a failed page 2 returns the counter to 1.
            if (isLoadMore) {
                rollbackPage();
            }
            getSubscribeList().postValue(null);
        }
    }

    /**
     * Created lazily and reused, so every call returns the same LiveData. operateType 0
     * unsubscribes the given album.
     */
    public MutableLiveData<BaseResp> unsubscribe(String id) {
        if (unsubscribeResult == null) {
            unsubscribeResult = new MutableLiveData<>();
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/subscribe")
                .param("operateType", 0)
                .param("albumId", id);
        getModel().request(request, this::onLiveTvPageLoaded);
        return unsubscribeResult;
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if (unsubscribeResult != null) {
            // Posts the response whether or not it is ok, leaving the success check to the
            // observer.
            unsubscribeResult.postValue(resp);
        }
    }
}
