/*
 * View model behind PodCastTagSelectActivity. loadTags fetches the tag list and posts it to the
 * tags LiveData, and saveTags sends chosen tag ids and posts true to the saved LiveData on
 * success. Both raise the shared loading flag before the request and clear it first thing in their
 * callbacks. Both send a failed response's message to the error LiveData.
 */
package com.belvelio.fendano.podcast.profile.tag;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagResultEntity;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PodCatTagSelectViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    private MutableLiveData<List<PodCastTagResultEntity>> tagsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> savedLiveData = new MutableLiveData<>();

    public PodCatTagSelectViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<PodCastTagResultEntity>> getTags() {
        return tagsLiveData;
    }

    public MutableLiveData<Boolean> getSaved() {
        return savedLiveData;
    }

    public void loadTags() {
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequestFactory.create("/podcast/app/aPPListTag");
        getModel().execute(req, this::onTagsResponse);
    }

    private void onTagsResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);

        if (resp.isOk()) {
            // The TypeToken keeps the element type, a List of PodCastTagResultEntity, for Gson,
            // since erasure would otherwise lose it.
            getTags().postValue(resp.getList(new TypeToken<List<PodCastTagResultEntity>>() {}.getType()));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void saveTags(JsonArray tagIds) {
        getLoadingLiveData().postValue(true);

        // tagIds is sent as the JSON array of id strings built by the activity.
        HttpRequest req = HttpRequestFactory.create("/podcast/app/user/userTag/aPPEditUserTag")
                .addParam("tagIds", tagIds)
                .setTimeout(5);
        getModel().execute(req, this::onSaveResponse);
    }

    private void onSaveResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);

        if (resp.isOk()) {
            // Only success posts. On failure savedLiveData is left unchanged, so the screen stays
            // open.
            getSaved().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
