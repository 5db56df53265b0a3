/*
 * Loads an existing podcast work for editing and sends the edited fields back to the server,
 * reporting results through LiveData that the activity observes. loadEditorWorks fills
 * editorWorks, and publishWork ends by posting to the size LiveData, which the activity takes as
 * the signal to close.
 */
package com.belvelio.fendano.podcast.profile.publish;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagResultEntity;
import com.belvelio.fendano.podcast.profile.bean.PodcastEditorWorksBean;

import java.util.ArrayList;

public class PodCastCreatePublishViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    public PodCastCreatePublishViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<PodcastEditorWorksBean> editorWorks = new MutableLiveData<>();

    public void loadEditorWorks(String id) {
        // The loading indicator is turned off again in onEditorWorksLoaded, on success or failure.
        getLoadingLiveData().postValue(true);
        getModel().sendRequest(HttpRequestFactory.create("/podcast/app/audio/appGetContentInfo")
                        .addParam("id", (Object) id)
                        .setRequestType(5),
                this::onEditorWorksLoaded);
    }

    private void onEditorWorksLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            editorWorks.postValue(resp.getData(PodcastEditorWorksBean.class));
        } else {
            // On failure the server message goes to the error LiveData and editorWorks is left
            // unchanged.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void publishWork(ArrayList<String> selectedTagsId,
                            ArrayList<PodCastTagResultEntity> tagResults,
                            RecordsBean album,
                            String albumId,
                            String title,
                            String audioId) {
        // Tag ids follow the same rule as the activity: explicit ids if given, otherwise the ids
        // of the tag objects.
        ArrayList<String> tagsId = new ArrayList<>();
        if (selectedTagsId == null) {
            for (PodCastTagResultEntity podcastTagBean : tagResults) {
                tagsId.add(podcastTagBean.getId());
            }
        } else {
            tagsId = selectedTagsId;
        }

        // An album picked in the dialog overrides the albumId passed in.
        if (album != null) {
            albumId = album.getId();
        }

        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/editByApp")
                .addParam("albumId", (Object) albumId)
                .addParam("id", (Object) audioId)
                .addParam("tags", tagsId)
                .addParam("title", (Object) title)
                .setRequestType(5)
                .setJson(true);

        getModel().sendRequest(request, it -> onPublishResult(it));
    }

    private void onPublishResult(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);

        if (baseResp.isOk()) {
            // The value 0 is only a signal; the activity closes on any posted value.
            getSizeLiveData().postValue(0);
        } else {
            // On failure the server message is shown as a toast and the screen stays open.
            ToastUtil.showCustomToastText(baseResp.getMsg());
        }
    }
}
