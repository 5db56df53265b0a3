/*
 * Loads every stored draft from PodCastWorkManager and publishes it through one LiveData that the
 * fragment observes; loadDrafts is the entry point and may be called repeatedly.
 */
package com.belvelio.fendano.podcast.profile.creations;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.db.podcast.PodCastWorkManager;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;

import java.util.List;

/**
 * 未发布草稿列表【我上传的】
 */
public class PodCastUnpublishedDraftListViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    /**
     * Observed by the fragment through getDrafts; holds the last posted list.
     */
    public MutableLiveData<List<PodCastCreateWorkBean>> draftsLiveData = new MutableLiveData<>();

    public PodCastUnpublishedDraftListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<PodCastCreateWorkBean>> getDrafts() {
        return draftsLiveData;
    }

    private void postDrafts(List<PodCastCreateWorkBean> data) {
        // postValue lets the findAll callback post from any thread; if several posts happen before
        // the main thread runs, observers receive only the latest list.
        draftsLiveData.postValue(data);
    }

    public void loadDrafts() {
        PodCastWorkManager.getInstance().findAll((data) -> postDrafts(data));
    }
}
