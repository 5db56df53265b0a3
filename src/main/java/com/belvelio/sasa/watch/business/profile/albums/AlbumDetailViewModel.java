/*
 * Sends the album get, unbind and bind requests and returns results through one lazily created
 * LiveData per request kind. Each LiveData is reused across calls, so an observer attached once
 * keeps receiving later results. Values are delivered with postValue, so the network callbacks
 * need not run on the main thread. Every request carries the current user id from UserCookies.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;

public class AlbumDetailViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    private MutableLiveData<AlbumDetailsResultEntity> detailLiveData;
    private MutableLiveData<BaseResp> unbindLiveData;
    private MutableLiveData<BaseResp> bindLiveData;

    public AlbumDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards; the result
     * arrives later through onAlbumDetailResp.
     */
    public MutableLiveData<AlbumDetailsResultEntity> getAlbumDetail(String albumId) {
        if (detailLiveData == null) {
            detailLiveData = new MutableLiveData<>();
        }
        HttpRequest httpRequest = WatchRequestFactory
                .newMonitorRequest("/watch/v1.0/album/get")
                .addParam("albumId", (Object) albumId)
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());

        getModel().send(httpRequest, this::onAlbumDetailResp);
        return detailLiveData;
    }

    private void onAlbumDetailResp(BaseResp baseResp) {
        // Only an OK response reaches detailLiveData. A failure posts its message to
        // getErrorLiveData, so detail observers get nothing for that request.
        if (baseResp.isOk()) {
            if (detailLiveData != null) {
                AlbumDetailsResultEntity data = baseResp.getData(AlbumDetailsResultEntity.class);
                detailLiveData.postValue(data);
            }
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    public MutableLiveData<BaseResp> unbindVideo(String albumId, String videoId) {
        if (unbindLiveData == null) {
            unbindLiveData = new MutableLiveData<>();
        }
        HttpRequest httpRequest = WatchRequestFactory
                .newMonitorRequest("/watch/v1.0/album/unbind")
                .addParam("albumId", (Object) albumId)
                .addParam("videoId", (Object) videoId)
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());

        getModel().send(httpRequest, this::onUnbindResp);
        return unbindLiveData;
    }

    private void onUnbindResp(BaseResp baseResp) {
        // Posts the raw response, success or failure, and leaves the check of its code to the
        // caller.
        if (unbindLiveData != null) {
            unbindLiveData.postValue(baseResp);
        }
    }

    public MutableLiveData<BaseResp> bindVideos(String albumId, String[] videos) {
        if (bindLiveData == null) {
            bindLiveData = new MutableLiveData<>();
        }
        HttpRequest httpRequest = WatchRequestFactory
                .newMonitorRequest("/watch/v1.0/album/bind")
                .addParam("albumId", (Object) albumId)
                .addParam("vdoList", videos)
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());

        getModel().send(httpRequest, this::onBindResp);
        return bindLiveData;
    }

    private void onBindResp(BaseResp baseResp) {
        if (bindLiveData != null) {
            bindLiveData.postValue(baseResp);
        }
    }
}
