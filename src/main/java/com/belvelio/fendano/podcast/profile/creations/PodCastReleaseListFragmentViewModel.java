/*
 * Supplies the published-content list with pages of data and deletes audio items on the server.
 * loadPage lazily creates one pageLiveData, returns it for every page, and posts each successful
 * response into it. deleteAudio reports success by posting the deleted id to keyWord. Failures
 * from both flows go to the inherited error LiveData.
 */
package com.belvelio.fendano.podcast.profile.creations;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.profile.bean.PodCastCreationsPageData;

/**
 * 我的创作-已发布内容列表
 */
public class PodCastReleaseListFragmentViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    public PodCastReleaseListFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A single instance shared by all pages; each response replaces the previous value, and
     * observers handle one page at a time.
     */
    private MutableLiveData<PodCastCreationsPageData> pageLiveData;
    /**
     * 删除成功的音频id
     */
    private final MutableLiveData<String> keyWord = new MutableLiveData<>();

    public MutableLiveData<String> getKeyWord() {
        return keyWord;
    }

    /**
     * 请求一页数据
     *
     * @param pageNo 页码
     * @return 分页数据
     */
    public MutableLiveData<PodCastCreationsPageData> loadPage(int pageNo) {
        // Created on the first call only, so every caller observes the same object.
        if (null == pageLiveData) {
            pageLiveData = new MutableLiveData<>();
        }
        // For example, pageNo 1 requests 20 records with the cache enabled, while pageNo 2
        // requests the next 20 with the cache disabled.
        HttpRequest request = HttpRequestFactory.create("/podcast/app/content/aPPQueryContent")
                .param("pageNo", Integer.valueOf(pageNo))
                .param("pageSize", Integer.valueOf(20))
                .setUseCache(pageNo == 1)
                .setTimeout(5);
        getModel().request(request, resp -> handlePageResponse(resp));
        // The LiveData is returned before the response arrives; data reaches observers later,
        // through handlePageResponse.
        return pageLiveData;
    }

    /**
     * 处理请求分页结果
     *
     * @param resp 入参
     */
    private void handlePageResponse(BaseResp resp) {
        if (resp.isOk()) {
            if (null != pageLiveData) {
                pageLiveData.postValue(resp.getData(PodCastCreationsPageData.class));
            }
        } else {
            // A failed page posts nothing to pageLiveData, so the list observer receives no value
            // for that request.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void deleteAudio(String audioId) {
        // Turns loading on here; handleDeleteResponse turns it off whatever the outcome.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/deleteByApp")
                .param("audioId", (Object) audioId)
                .setTimeout(5);
        // audioId is captured in the callback so the handler can report which item was deleted.
        getModel().request(request, (resp) -> handleDeleteResponse(audioId, resp));
    }

    private void handleDeleteResponse(String audioId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Posting the id tells the list fragment to remove that row and refresh.
            getKeyWord().postValue(audioId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
