/*
 * Backs the screen that creates or edits a podcast album: it loads an existing album by id, saves
 * the album, and searches system topics by keyword. Each method builds an HttpRequest, sends it
 * through getModel().request, and handles the response in a callback that posts to LiveData.
 * Results go to albumInfo and topicList. Loading, error, size and position signals go to the
 * inherited LiveData getters. Views observe these LiveData objects rather than receiving return
 * values.
 */
package com.belvelio.fendano.podcast.profile.createalbum;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.profile.bean.PodCastCategoryResultEntity;
import com.belvelio.fendano.podcast.profile.bean.PodcastEditorAlbumBean;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑编辑模块-编辑专辑ViewModel
 */
public class PodCastCreateAlbumViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    /**
     * Holds the topic strings from the latest successful searchTopics call; a failed search leaves
     * the previous list in place.
     */
    private final MutableLiveData<List<String>> topicList = new MutableLiveData<>();
    /**
     * Set only by handleAlbumInfo after a successful load, so it keeps its earlier value when a
     * later load fails.
     */
    public MutableLiveData<PodcastEditorAlbumBean> albumInfo = new MutableLiveData<>();

    public PodCastCreateAlbumViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<String>> getTopicList() {
        return topicList;
    }

    /**
     * 加载专辑信息。
     */
    public void loadAlbumInfo(String id) {
        // Turns the loading indicator on before the request; handleAlbumInfo turns it off on both
        // the success and the failure path.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/appGetAlbumInfo")
                .param("albumId", (Object) id)
                .setTimeout(5);
        getModel().request(request, resp -> handleAlbumInfo(resp));
    }

    /**
     * 处理专辑信息请求响应结果。
     */
    private void handleAlbumInfo(BaseResp resp) {
        // Cleared before the success check so the indicator stops whether or not the request
        // succeeded.
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // postValue is used rather than setValue because LiveData accepts postValue from any
            // thread.
            PodcastEditorAlbumBean info = resp.getData(PodcastEditorAlbumBean.class);
            albumInfo.postValue(info);
        } else {
            // On failure the server message goes to the error LiveData and albumInfo is not
            // touched.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Builds both the add and the edit request, then sends only one, chosen by whether id is
     * empty; selected must not be null, because the loop reads it directly.
     */
    public void saveAlbum(String audioName, String briefIntroduction, ArrayList<PodCastCategoryResultEntity> selected, String coverUuid, String id) {
        // Category ids are added in the order of the selection list, so an empty selection sends
        // an empty "categorys" array rather than leaving the field out.
        JsonArray jsonArray = new JsonArray();
        for (PodCastCategoryResultEntity entity : selected) {
            jsonArray.add(entity.getId());
        }
        HttpRequest addAlbumReq = HttpRequestFactory.create("/podcast/app/aPPAddAlbum")
                .param("title", (Object) audioName)
                .param("description", (Object) briefIntroduction)
                .param("coverUuid", (Object) coverUuid)
                .param("categorys", jsonArray)
                .setTimeout(5);
        HttpRequest editAlbumReq = HttpRequestFactory.create("/podcast/app/aPPEditAlbum")
                .param("albumId", (Object) id)
                .param("title", (Object) audioName)
                .param("description", (Object) briefIntroduction)
                .param("coverUuid", (Object) coverUuid)
                .param("categorys", jsonArray)
                .setTimeout(5);
        // For example, an empty id sends aPPAddAlbum without albumId, while id "42" sends
        // aPPEditAlbum with albumId 42 and the same title, description, cover and categories.
        HttpRequest request = StringUtils2.isEmpty(id) ? addAlbumReq : editAlbumReq;
        getModel().request(request, resp -> handleSaveResult(resp));
    }

    /**
     * On success posts 0 to the size LiveData as the completion signal; on failure posts the
     * server message to the error LiveData.
     */
    private void handleSaveResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(0);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 按关键词搜索系统话题
     */
    public void searchTopics(String keyWord) {
        // Calls post() explicitly, unlike the other requests here, which keep the factory's
        // default method.
        HttpRequest request = HttpRequestFactory.create("/podcast/content/systemTopic/findByKeyWord").post()
                .param("keyWord", (Object) keyWord)
                .setTimeout(5);
        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp resp) {
                handleSearchResult(resp);
            }

            public void handleSearchResult(BaseResp resp) {
                if (resp.isOk()) {
                    // Passes a TypeToken so the generic list type ArrayList<String> survives
                    // erasure when the response list is parsed.
                    getTopicList().postValue(resp.getList(new TypeToken<ArrayList<String>>() {
                    }.getType()));
                } else {
                    // A failed search posts 1 to the position LiveData instead of an error
                    // message, and topicList keeps its previous value.
                    getPositionLiveData().postValue(1);
                }
            }
        });
    }
}
