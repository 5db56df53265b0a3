/*
 * Finds .amr and .mp3 files in the device's external audio media store and measures their
 * durations, publishing results through two LiveData holders. loadLocalAudio runs the media query
 * on a new thread pool and posts the unmeasured list to allAudioLiveData. A caller later passes a
 * list to fillDurations, which measures it off the main thread and posts that same list to
 * selectedAudioLiveData. Both use postValue, so observers receive the lists on the main thread.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.bean.AudioData;
import com.zhihu.matisse.internal.utils.MediaDurationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PodCastAudioListFragmentViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    /**
     * Items posted here carry only path and display name; no duration is set on them.
     */
    private MutableLiveData<List<AudioData>> allAudioLiveData = new MutableLiveData<>();
    private MutableLiveData<List<AudioData>> selectedAudioLiveData = new MutableLiveData<>();//已经填充了时长的集合

    public MutableLiveData<List<AudioData>> getSelectedAudioLiveData() {
        return selectedAudioLiveData;
    }

    public MutableLiveData<List<AudioData>> getAllAudioLiveData() {
        return allAudioLiveData;
    }

    public PodCastAudioListFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadLocalAudio() {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                postAllAudio();
            }
        });
    }

    /**
     * Reads the DATA and DISPLAY_NAME columns of every external audio row and keeps rows whose
     * path is non-empty and ends with ".amr" or ".mp3" exactly as written, so "a.mp3" is kept
     * while "a.MP3" and "a.wav" are dropped. Any exception while querying or reading is printed
     * and the rows gathered so far are returned, so the result is never null.
     */
    private static List<AudioData> queryLocalAudio() {
        List<AudioData> audioList = new ArrayList<>();
        ContentResolver cr = BaseApplication.getInstance().getContentResolver();
        try (Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME}, null, null, null);) {

            int pathColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int nameColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                String filePath = cursor.getString(pathColIndex);
                String name = cursor.getString(nameColIndex);

                if (!TextUtils.isEmpty(filePath) && (filePath.endsWith(".amr") || filePath.endsWith(".mp3"))) {
                    AudioData audio  = new AudioData();
                    audio.setFilePath(filePath);
                    audio.setFileName(name);
                    audioList.add(audio);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return audioList;
    }

    private void postAllAudio() {
        allAudioLiveData.postValue(queryLocalAudio());
    }

    /**
     * 开子线程填充时长然后推送数据通知UI
     */
    public void fillDurations(final List<AudioData> audioList) {
        if (audioList == null || audioList.size() <= 0) {
            return;
        }
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < audioList.size(); i++) {
                    AudioData audioData = audioList.get(i);
                    // Only items still at zero are measured, so a list passed in again after an
                    // earlier fill skips files already measured.
                    if (audioData.getDuration() == 0) {
                        audioData.setDuration(MediaDurationUtils.getDuration(audioData.getFilePath()));
                    }
                }
                // The list is changed in place and the same object is posted, so the caller's own
                // list already holds the durations.
                getSelectedAudioLiveData().postValue(audioList);
            }
        });
    }

}
