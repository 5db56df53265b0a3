/*
 * Loads saved draft works and measures audio durations for the draft list screen, publishing each
 * through LiveData. loadDrafts asks PodCastWorkManager for all works and posts them to workList
 * from the callback. fillDurations measures a list on a background thread and posts it to
 * audioLiveData.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.db.podcast.PodCastWorkManager;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.bean.AudioData;
import com.zhihu.matisse.internal.utils.MediaDurationUtils;

import java.util.List;
import java.util.concurrent.Executors;

public class PodCastDraftListFragmentViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    private final MutableLiveData<List<AudioData>> pendingAudioLiveData = new MutableLiveData<>();

    private final MutableLiveData<List<AudioData>> audioLiveData = new MutableLiveData<>();//已经填充了时长的集合

    public MutableLiveData<List<PodCastCreateWorkBean>> workList = new MutableLiveData<>();

    public MutableLiveData<List<PodCastCreateWorkBean>> getWorkList() {
        return workList;
    }

    public MutableLiveData<List<AudioData>> getAudioLiveData() {
        return audioLiveData;
    }

    public PodCastDraftListFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * postValue may be called from any thread, so this does not depend on which thread findAll
     * calls back on.
     */
    private void postWorks(List<PodCastCreateWorkBean> beans) {
        workList.postValue(beans);
    }

    public void loadDrafts() {
        PodCastWorkManager.getInstance().findAll(beans -> postWorks(beans));
    }

    /**
     * 开子线程填充时长然后推送数据通知UI
     */
    public void fillDurations(final List<AudioData> audioList) {
        // Null or empty input returns without posting, so observers of audioLiveData receive
        // nothing for it.
        if (audioList == null || audioList.size() <= 0) {
            return;
        }
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < audioList.size(); i++) {
                    AudioData audioData = audioList.get(i);
                    // Only zero durations are measured, and the list is updated in place before
                    // the same object is posted.
                    if (audioData.getDuration() == 0) {
                        audioData.setDuration(MediaDurationUtils.getDuration(audioData.getFilePath()));
                    }
                }
                getAudioLiveData().postValue(audioList);
            }
        });
    }

}
