/*
 * Loads one album's details and tracks whether the user is subscribed to it, switching that
 * subscription on request. loadAlbum fills albumDetails and, from the same response, subscribed.
 * toggleSubscribe needs subscribed to hold a value, so it only acts after a successful load. Both
 * network results arrive through callbacks and are published with postValue, and a successful
 * toggle is broadcast on the "watch_album_update" bus channel.
 */
package com.belvelio.sasa.watch.business.sub;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;

public class AlbumContentListViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    private MutableLiveData<AlbumDetailsResultEntity> albumDetails = new MutableLiveData<>();
    private MutableLiveData<Boolean> subscribed = new MutableLiveData<>();

    public AlbumContentListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<AlbumDetailsResultEntity> getAlbumDetails() {
        return albumDetails;
    }

    public MutableLiveData<Boolean> getSubscribed() {
        return subscribed;
    }

    /**
     * A null id returns before any request is made, so neither LiveData changes.
     */
    public void loadAlbum(String id) {
        if (id == null) {
            return;
        }

        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/get")
                .param("albumId", id);
        getModel().request(request, this::onVideoCountLoaded);
    }

    /**
     * Details are posted even when the parsed entity is null. Subscribed is only set from a
     * non-null entity, so in that case it stays empty and toggleSubscribe does nothing.
     */
    private void onVideoCountLoaded(BaseResp resp) {
        if (resp.isOk()) {
            AlbumDetailsResultEntity entity = resp.getData(AlbumDetailsResultEntity.class);
            getAlbumDetails().postValue(entity);
            if (entity != null) {
                getSubscribed().postValue(entity.isSubscribeFlag());
            }
        } else {
            // 失败，发送异常
            getErrorLiveData().postValue(resp.getMsg());
            getAlbumDetails().postValue(null);
        }
    }

    /**
     * Returns at once while subscribed has no value, which means before a successful album load.
     * The loading state set here is cleared in onLiveTvPageLoaded whether the request succeeds or
     * fails.
     */
    public void toggleSubscribe(String albumId) {
        if (getSubscribed().getValue() == null) {
            return;
        }
        getLoadingLiveData().postValue(true);
        // operateType: 0 unsubscribes, 1 subscribes
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/subscribe")
                .param("operateType", (getSubscribed().getValue() ? 0 : 1))
                .param("albumId", albumId);
        getModel().request(request, this::onLiveTvPageLoaded);
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if (resp.isOk()) {
            // 成功
            LiveBus.getInstance().post("watch_album_update", true);
            // The local flag is flipped only after the server confirms, so a failed request keeps
            // the previous state. For example, true becomes false after a successful operateType 0
            // request.
            getSubscribed().postValue(!getSubscribed().getValue());
        } else {
            // 失败，发送异常
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }
}
