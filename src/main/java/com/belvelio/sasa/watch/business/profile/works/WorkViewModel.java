/*
 * Holds the data behind the watch works screens: the server pages of the user's own videos, album
 * ids, video deletion, sensitive-word checks and the locally stored works. Each load method sends
 * a request, and its callback posts the outcome to one LiveData field, or the message to the base
 * error LiveData. Most callbacks also clear the base loading flag. Observers such as
 * UploadListActivity subscribe to these fields. Results are published with postValue, which may be
 * called from any thread.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.db.local.CreateWorkManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.MyWorkBean;
import com.belvelio.sasa.watch.business.bean.WatchAlbumSelectBean;
import com.belvelio.sasa.watch.business.bean.WatchWorkPageData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WorkViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    private MutableLiveData<WatchWorkPageData> pageData = new MutableLiveData<>();
    private MutableLiveData<List<WatchAlbumSelectBean>> albumList = new MutableLiveData<>();
    private MutableLiveData<CreateWorkBean> createWorkResult = new MutableLiveData<>();
    private MutableLiveData<String> deletedVideoId = new MutableLiveData<>();
    /**
     * Public, unlike the other fields, and observed directly by UploadListActivity; loadLocalWorks
     * fills it.
     */
    public MutableLiveData<List<CreateWorkBean>> workList = new MutableLiveData<>();
    private MutableLiveData<Boolean> wordsVerified = new MutableLiveData<>();

    public WorkViewModel(@NonNull Application app) {
        super(app);
    }

    public MutableLiveData<WatchWorkPageData> getPageData() {
        return pageData;
    }

    public MutableLiveData<List<WatchAlbumSelectBean>> getAlbumList() {
        return albumList;
    }

    public MutableLiveData<CreateWorkBean> getCreateWorkResult() {
        return createWorkResult;
    }

    public MutableLiveData<String> getDeletedVideoId() {
        return deletedVideoId;
    }

    public MutableLiveData<Boolean> getWordsVerified() {
        return wordsVerified;
    }

    /**
     * Pages hold 40 items each and start at 0, so page 2 asks for items 80 to 119. Only page 0
     * turns on the request's loading display.
     */
    public void loadWorkPage(int curPage) {
        int pageSize = 40;
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/mypage")
                .addParam("userId", UserCookies.getUserInfo().getUserId())
                .addParam("page", curPage)
                .addParam("size", pageSize)
                .setShowLoading(curPage == 0);
        getModel().send(request, resp -> onWorkPageLoaded(curPage, resp));
    }

    /**
     * The page is posted even when the request failed, with requestSuccess carrying the outcome.
     * A "data" that is no page gives an empty page marked as failed.
     * append is false only for page 0, so observers replace the list then and extend it otherwise.
     */
    private void onWorkPageLoaded(int curPage, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        WatchWorkPageData data = resp.getData(WatchWorkPageData.class);
        if (data == null) {
            data = new WatchWorkPageData();
        } else {
            data.setRequestSuccess(resp.isOk());
        }
        data.setAppend(curPage != 0);
        getPageData().postValue(data);
    }

    /**
     * Sends through HttpClient directly rather than getModel(), and raises the loading flag itself
     * before sending.
     */
    public void loadAlbumIds() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/pageIds");
        HttpClient.getInstance().request(request, resp -> onOnlyFansTagLoaded(resp));
    }

    private void onOnlyFansTagLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The list wrapper is parsed with a Gson TypeToken so that its elements become
            // WatchAlbumSelectBean objects.
            BaseListRespond listRespond = resp.getDataByType(new TypeToken<BaseListRespond<WatchAlbumSelectBean>>() {
            }.getType());
            getAlbumList().postValue(listRespond.getList());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void deleteVideo(String videoId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/del")
                .addParam("videoId", videoId);
        // videoId is captured by the callback so that the deleted id can be posted on success.
        getModel().send(request, resp -> onVideoDeleted(videoId, resp));
    }

    private void onVideoDeleted(String videoId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getDeletedVideoId().postValue(videoId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * CreateWorkManager returns the stored works through a callback, and that list is posted to
     * workList unchanged.
     */
    public void loadLocalWorks() {
        CreateWorkManager.getInstance().findAll(list -> onLocalWorksLoaded(list));
    }

    private void onLocalWorksLoaded(List sources) {
        workList.postValue(sources);
    }

    /**
     * Returns the index of the first MyWorkBean whose id equals videoId. It returns -1 for a null
     * or empty list, for an empty videoId, or when no id matches.
     */
    public int indexOfWork(List<MyWorkBean> list, String videoId) {
        if (list != null && list.size() > 0) {
            if (!TextUtils.isEmpty(videoId)) {
                for (int i = 0; i < list.size(); ++i) {
                    if (videoId.equals(list.get(i).getId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Sends the id as "liveId" through a plain HttpRequest. The response goes to an empty
     * callback, so nothing is posted.
     */
    public void downloadVideo(String videoId) {
        HttpRequest request = HttpRequest.create("/video/inc/download")
                .addParam("liveId", videoId);
        getModel().send(request, resp -> onVideoCountLoaded(resp));
    }

    private static void onVideoCountLoaded(BaseResp resp) {

    }

    /**
     * On success wordsVerified receives true. On failure only the error message is posted, so
     * wordsVerified never receives false.
     */
    public void verifySensitiveWords(String words) {
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/contentfilter/sensitive/word/app/verify")
                .addParam("words", words)
                .setLoading(true);
        getModel().send(httpRequest, resp -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getWordsVerified().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

}
