/*
 * Runs a background audio service that drives one shared PodCastGsyPlayer instance for podcast
 * playback and reports its state to the rest of the app. onCreate selects the Exo2 player and
 * cache managers, fetches the prefs and player singletons, and registers the player callbacks.
 * Clients then call methods on the PodCastBinder returned by onBind. When the player reports no
 * playlist, those methods first load one, either the caller's list or the list saved in
 * PodCastPrefs. Player callbacks update the position and currentPosition fields, every broadcast
 * from broadcastState carries both along with a state code, and onDestroy detaches the callbacks
 * set in initPlayer.
 */
package com.belvelio.fendano.podcast;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.fendano.podcast.home.play.PodCastGsyPlayer;
import com.belvelio.fendano.podcast.home.play.notice.NoticeController;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class PodCastAudioPlaySerVice extends Service {

    private PodCastPrefs prefs;
    /**
     * position stays -22 until the first position callback arrives; both fields are copied into
     * every broadcast.
     */
    private int position = -22, currentPosition = 0;
    /**
     * Shared singleton player; the listeners attached to it in initPlayer are removed again in
     * onDestroy.
     */
    private PodCastGsyPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        // These set process-wide player and cache factories, so they run before the player is
        // fetched and configured.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        com.shuyu.gsyvideoplayer.cache.CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        prefs = PodCastPrefs.getInstance();
        player = PodCastGsyPlayer.getInstance();
        initPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PodCastBinder();
    }

    /**
     * Decides whether the player's current tracks differ from a requested list. It returns false
     * when the player holds no tracks. It returns true when the sizes differ, when the audio id at
     * newIndex differs from the id saved in prefs, or when the URL at any index differs. Example:
     * 3 current tracks and a 4-item list gives true; the same 3 URLs and the same id give false.
     */
    private boolean needsReload(List<RecordsBean> newList, List<GSYVideoModel> currentList, int newIndex) {
        if (currentList == null || currentList.size() <= 0) {
            return false;
        }

        if (newList.size() != currentList.size()) {
            return true;
        }

        if (!TextUtils.equals(newList.get(newIndex).getAudioId(), prefs.getAudioId())) {
            return true;
        }

        for (int i = 0; i < currentList.size(); i++) {
            if (!TextUtils.equals(newList.get(i).getAudioUrl(), currentList.get(i).getUrl())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns each record into a GSYVideoModel of its URL and title, hands the tracks to the player
     * starting at position, and starts playback. A null or empty list does nothing, so the player
     * stays without a playlist.
     */
    private void loadPlaylist(List<RecordsBean> playList, int position) {
        if (playList == null || playList.size() <= 0) {
            return;
        }

        List<GSYVideoModel> tracks = new ArrayList<>();
        for (RecordsBean recordsBean : playList) {
            tracks.add(new GSYVideoModel(recordsBean.getAudioUrl(), recordsBean.getAudioTitle()));
        }

        player.setUp(tracks, true, position);
        player.startPlayLogic();
    }

    /**
     * Binder handed to bound clients; its methods act directly on the outer service's player and
     * prefs.
     */
    public class PodCastBinder extends Binder {

        /**
         * Clears the player cache when needsReload reports a changed list. The list is only loaded
         * and saved to prefs if the player then reports no playlist; otherwise the call changes
         * nothing else.
         */
        public void playList(List<RecordsBean> playList, int position) {
            if (needsReload(playList, player.getUriList(), position)) {
                player.clearCache();
            }

            if (!player.audioPlayList()) {
                loadPlaylist(playList, position);
                prefs.saveAudioList(playList);
            }

        }

        /**
         * Only passes the list to NoticeController; nothing is written to PodCastPrefs here.
         */
        public void savePlayList(List<RecordsBean> playList) {
            NoticeController.getInstance().setRecords(playList);
        }

        /**
         * Restores the saved playlist at the saved audio's index (0 if that id is not found) when
         * needed. It then pauses if the active player is playing, resumes if the view is in the
         * pause state, and otherwise, or when no player manager exists yet, starts playback.
         */
        public void togglePlay() {
            if (!player.audioPlayList()) {
                loadPlaylist(prefs.getAudioList(), PodCastUtils.indexOfAudio(prefs.getAudioList(), prefs.getAudioId()));    //加载播放列表
            }

            IPlayerManager currentPlayer = GSYVideoManager.instance().getPlayer();
            if (currentPlayer != null) {
                if (currentPlayer.isPlaying()) {
                    player.onVideoPause();
                } else {
                    if (player.getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE) {
                        player.onVideoResume(false);
                    } else {
                        player.startPlayLogic();
                    }
                }
            } else {
                player.startPlayLogic();
            }
        }

        public void pause() {
            player.onVideoPause();
        }

        /**
         * Loads the saved playlist the same way togglePlay does, then delegates to the player's
         * playOna.
         */
        public void playOne() {
            if (!player.audioPlayList()) {
                loadPlaylist(prefs.getAudioList(), PodCastUtils.indexOfAudio(prefs.getAudioList(), prefs.getAudioId()));    //加载播放列表
            }
            player.playOna();
        }

        /**
         * Same lazy playlist restore as togglePlay, then advances to the next track.
         */
        public void playNext() {
            if (!player.audioPlayList()) {
                loadPlaylist(prefs.getAudioList(), PodCastUtils.indexOfAudio(prefs.getAudioList(), prefs.getAudioId()));    //加载播放列表
            }
            player.playNext();
        }

        /**
         * Reapplies the stored play mode immediately instead of waiting for the next track to
         * start preparing.
         */
        public void updatePlayMode() {
            player.setPlayMode(prefs.getPlayMode());
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Restarts the player's timer task and routes the state, progress, position and playback
     * callbacks to this service's handlers.
     */
    private void initPlayer() {
        player.restartTimerTask();
        player.setOnUpdateStartImageListener((playState) -> PodCastAudioPlaySerVice.this.onPlayStateChanged(playState));
        player.setGSYVideoProgressListener((progress, secProgress, currentPosition, seekTime) ->
                PodCastAudioPlaySerVice.this.onProgressChanged(progress, secProgress,
                        currentPosition, seekTime));
        player.setListener(position -> PodCastAudioPlaySerVice.this.onPositionChanged(position));

        //播放回调
        player.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String s, Object... objects) {
                // Reapplies the stored play mode each time a track begins preparing, so a mode
                // saved in prefs takes effect on the next track.
                player.setPlayMode(prefs.getPlayMode());
            }

            @Override
            public void onPrepared(String s, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String s, Object... objects) {

            }

            @Override
            public void onClickStartError(String s, Object... objects) {

            }

            @Override
            public void onClickStop(String s, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickResume(String s, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String s, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String s, Object... objects) {

            }

            @Override
            public void onPlayError(String s, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String s, Object... objects) {

            }

            @Override
            public void onClickBlank(String s, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String s, Object... objects) {

            }

            @Override
            public void onAutoComplete(String s, Object... objects) {

            }
        });
    }

    // Maps the player state to the audio state code sent in the broadcast
    private void onPlayStateChanged(int playState) {
        // States 0, 1 and 3 share one code, and states not listed send no broadcast; for example,
        // playState 5 sends 292.
        switch (playState) {
            case 0:
            case 1:
            case 3:
                broadcastState(290);
                break;
            case 2:
                broadcastState(291);
                break;
            case 5:
                broadcastState(292);
                break;
            case 7:
                broadcastState(294);
                break;
            default:
                break;
        }

        // For these three states, also posts the named LiveBus event with an empty payload.
        if (playState == 2 || playState == 5 || playState == 7) {
            LiveBus.getInstance().post("pod_cast_notification_list_album_update", "");
        }

    }

    /**
     * Only currentPosition is kept, so receivers never see progress, secProgress or duration; each
     * progress tick sends code 295.
     */
    private void onProgressChanged(int progress, int secProgress, int currentPosition, int duration) {
        this.currentPosition = currentPosition;
        broadcastState(295);
    }

    /**
     * Stores the new track index, pushes it back into the player, broadcasts code 296 and posts
     * the index on LiveBus.
     */
    private void onPositionChanged(int position) {
        this.position = position;
        player.setPlayPosition(position);
        broadcastState(296);
        LiveBus.getInstance().post("podcast_song_change", this.position);
    }

    /**
     * Sends an implicit broadcast with the latest field values, so a broadcast sent before any
     * position callback carries position -22.
     */
    private void broadcastState(int audioState) {
        Intent intent = new Intent();
        intent.putExtra("audioState", audioState);
        intent.putExtra("position", position);
        intent.putExtra("currentPosition", currentPosition);
        intent.setAction("com.belvelio.fendano.podcast.home.play.UPAUDIOMESBOX_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Detaches every callback set in initPlayer, so the singleton player, which outlives this
        // service, stops calling into it.
        player.setOnUpdateStartImageListener(null);
        player.setGSYVideoProgressListener(null);
        player.setListener(null);
        player.setVideoAllCallBack(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
