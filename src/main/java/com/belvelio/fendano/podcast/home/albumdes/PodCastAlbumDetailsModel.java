/*
 * Backs the album screen with network calls. Each public method builds an HttpRequest for one
 * podcast endpoint and hands it to the repository from getModel(). A private callback then turns
 * the response into a LiveData post. Successes post the parsed bean, a flag or an id, and most
 * failures post the server message to the inherited error LiveData; audio-page failures post
 * nothing. Subscribe, unsubscribe and delete wrap their calls in inherited loading posts, while
 * the loads use the request's own loading flag. postValue lets callbacks publish from any thread,
 * and observers are notified on the main thread.
 */
package com.belvelio.fendano.podcast.home.albumdes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.home.bean.PodCastAudioListBean;
import com.belvelio.fendano.podcast.home.bean.PodCastLabelAlbumBean;

public class PodCastAlbumDetailsModel extends BasePodCastViewModel<BasePodCastRepository> {
    /**
     * Public and read directly by the activity, unlike the other streams, which go through
     * getters.
     */
    public final MutableLiveData<PodCastAudioListBean> audioListLiveData = new MutableLiveData<>();

    private MutableLiveData<AlbumDetailsHeadBean> albumDetailLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> subscribeLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> unsubscribeLiveData = new MutableLiveData<>();
    private MutableLiveData<String> deletedAudioLiveData = new MutableLiveData<>();
    private MutableLiveData<PodCastAudioListBean> pageLiveData = new MutableLiveData<>();
    /**
     * Created on the first queryAlbumByTopic call and null before it.
     */
    private MutableLiveData<PodCastLabelAlbumBean> topicAlbumLiveData;

    public PodCastAlbumDetailsModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<AlbumDetailsHeadBean> getAlbumDetailLiveData() {
        return albumDetailLiveData;
    }

    public MutableLiveData<Boolean> getSubscribeLiveData() {
        return subscribeLiveData;
    }

    public MutableLiveData<Boolean> getUnsubscribeLiveData() {
        return unsubscribeLiveData;
    }

    public MutableLiveData<String> getDeletedAudioLiveData() {
        return deletedAudioLiveData;
    }

    public void loadAlbumDetail(String albumId) {
        HttpRequest httpRequest = HttpRequestFactory
                .create("/podcast/app/album/findAlbumDetailByApp")
                .addParam("albumId", (Object) albumId)
                .setShowLoading(true)
                .setTimeout(5);
        getModel().request(httpRequest, this::onAlbumDetailResp);
    }

    private void onAlbumDetailResp(BaseResp resp) {
        if (resp.isOk()) {
            getAlbumDetailLiveData().postValue(resp.getData(AlbumDetailsHeadBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * pageNo counts from 1, the page size is fixed at 20, and only the first page shows the
     * loading indicator.
     */
    public void loadAudioPage(int pageNo, String albumId) {
        HttpRequest httpRequest = HttpRequestFactory
                .create("/podcast/app/album/selectAudioPageByApp")
                .addParam("albumId", (Object) albumId)
                .addParam("pageNo", Integer.valueOf(pageNo))
                .addParam("pageSize", Integer.valueOf(20))
                .setShowLoading(pageNo == 1)
                .setTimeout(5);
        getModel().request(httpRequest, this::onAudioPageResp);
    }

    private void onAudioPageResp(BaseResp resp) {
        if (resp.isOk()) {
            // Only successes post, so a failed page leaves the list unchanged and shows no error.
            audioListLiveData.postValue(resp.getData(PodCastAudioListBean.class));
        }
    }

    public void subscribeAlbum(String albumId) {
        // Loading is switched on before the request and cleared in onSubscribeResp whatever the
        // outcome.
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequestFactory
                .create("/podcast/app/aPPAlbumSubscriber")
                .addParam("albumId", (Object) albumId)
                .setTimeout(5);
        getModel().request(httpRequest, this::onSubscribeResp);
    }

    private void onSubscribeResp(BaseResp resp) {
        if (resp.isOk()) {
            // Only true is ever posted, and the activity treats any emission as success.
            getSubscribeLiveData().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void unsubscribeAlbum(String albumId) {
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequestFactory
                .create("/podcast/app/aPPAlbumUnSubscriber")
                .addParam("albumId", (Object) albumId)
                .setTimeout(5);
        getModel().request(httpRequest, this::onUnsubscribeResp);
    }

    private void onUnsubscribeResp(BaseResp resp) {
        if (resp.isOk()) {
            getUnsubscribeLiveData().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void deleteAudio(String audioId) {
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequestFactory
                .create("/podcast/app/audio/deleteByApp")
                .addParam("audioId", (Object) audioId)
                .setTimeout(5);
        // The lambda captures audioId, so the response can report which audio was removed.
        getModel().request(httpRequest, resp -> onDeleteResp(audioId, resp));
    }

    private void onDeleteResp(String audioId, BaseResp resp) {
        // Loading is cleared before the result is posted, on both outcomes.
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getDeletedAudioLiveData().postValue(audioId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Returns the same LiveData on every call, and each call adds one more response to it; callers
     * observe it once and call again for later pages.
     */
    public MutableLiveData<PodCastLabelAlbumBean> queryAlbumByTopic(int pageNo, String topic) {
        if (topicAlbumLiveData == null) {
            topicAlbumLiveData = new MutableLiveData<>();
        }
        HttpRequest httpRequest = HttpRequestFactory
                .create("/podcast/app/aPPQueryAlbumByTopic")
                .addParam("topicName", (Object) topic)
                .addParam("pageNo", Integer.valueOf(pageNo))
                .addParam("pageSize", Integer.valueOf(20))
                .setShowLoading(pageNo == 1)
                .setTimeout(5);
        getModel().request(httpRequest, this::onTopicResp);
        return topicAlbumLiveData;
    }

    private void onTopicResp(BaseResp resp) {
        // Clears loading whether or not the request succeeded.
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            topicAlbumLiveData.postValue(resp.getData(PodCastLabelAlbumBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
