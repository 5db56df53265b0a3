/*
 * Keeps podcast playback settings in the "podCast_sp" preference store through PrefsBase, reached
 * through a lazily created singleton. The audio id, traffic flag and play mode use fixed keys. The
 * audio list and downloaded flag use keys suffixed with the current user id, so each user has a
 * separate value, and the list is stored as Gson JSON.
 */
package com.belvelio.fendano.podcast;

import android.content.Context;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.PrefsBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PodCastPrefs extends PrefsBase {
    private static PodCastPrefs instance;

    /**
     * Creates the instance with the application context on first use, so it never holds an
     * activity context.
     */
    public static synchronized PodCastPrefs getInstance() {
        if (instance == null) {
            synchronized (PodCastPrefs.class) {
                if (instance == null) {
                    instance = new PodCastPrefs(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    protected PodCastPrefs(Context context) {
        super(context, "podCast_sp");
    }

    public void setAudioId(String audioId) {
        putString2("audio_id", audioId);
    }

    public String getAudioId() {
        return getString("audio_id", "");
    }

    public void setTraffic(boolean traffic) {
        putBoolean2("is_traffic", traffic);
    }

    public boolean isTraffic() {
        return getBoolean("is_traffic", false);
    }

    public void setPlayMode(int playMode) {
        putInt2("audio_play_mode", playMode);
    }

    public int getPlayMode() {
        // Play mode defaults to 0 when nothing has been saved.
        return getInt("audio_play_mode", 0);
    }

    /**
     * The key is built from the user id at call time, so after a user switch, reads and writes go
     * to the new user's entry.
     */
    public void saveAudioList(List<RecordsBean> audioList) {
        putString2("audio_list_" + UserCookies.getUserInfo().getUserId(), new Gson().toJson(audioList));
    }

    /**
     * When nothing is saved, the empty default makes Gson return null, which indexOfAudio and
     * loadPlaylist both treat as an empty list.
     */
    public List<RecordsBean> getAudioList() {
        String result = getString("audio_list_" + UserCookies.getUserInfo().getUserId(), "");
        return new Gson().fromJson(result, new TypeToken<List<RecordsBean>>() {
        }.getType());
    }

    public void clearAudioList() {
        remove("audio_list_" + UserCookies.getUserInfo().getUserId());
    }

    public void setDownloaded(boolean downloaded) {
        putBoolean2("is_download_" + UserCookies.getUserInfo().getUserId(), downloaded);
    }

    public boolean isDownloaded() {
        return getBoolean("is_download_" + UserCookies.getUserInfo().getUserId(), false);
    }

}
