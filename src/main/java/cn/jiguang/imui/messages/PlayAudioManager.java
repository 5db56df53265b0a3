/*
 * Plays one voice message file at a time through a single shared MediaPlayer, held by an eagerly
 * created singleton. play(path) acts as a toggle: calling it for the current file pauses or
 * resumes it, while a new path completes the previous file, resets the player and prepares the new
 * source asynchronously, starting it in the prepared listener. Status is reported through
 * callbacks stored by file path, so a callback must be added under the same path before play is
 * called. Each event looks up the path that is current at that moment. release tears the player
 * down, drops all callbacks and restores the normal audio mode unless a call is in progress.
 */
package cn.jiguang.imui.messages;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import java.io.IOException;
import java.util.HashMap;

public class PlayAudioManager {

    /**
     * Created at class load, so getInstance never returns null and all callers share one player
     * and one callback map.
     */
    private static PlayAudioManager mInstance = new PlayAudioManager();

    private MediaPlayer mMediaPlayer;
    private String playFilePath;
    private String readyPlayMessageId;//本地先点击的语音
    private String lastPlayPath;

    private boolean isPause;

    /**
     * Keyed by file path; registering the same path again replaces the earlier callback.
     */
    private HashMap<String, PlayAudioStatusCallback> callbacks = new HashMap<>();
    /**
     * Set once rePlayVoice has restarted the current file, blocking a second restart until
     * resetStatus or setCurReplayComplete clears it.
     */
    private boolean isCurReplayComplete = false;

    public interface PlayAudioStatusCallback {

        void onStart(int duration);

        void onPause();

        void onSeekComplete(int progress);

        void onError();

        void onComplete();
    }

    /**
     * Empty keys and null callbacks are ignored; the key should be the exact path later passed to
     * play, since every event looks its callback up by path.
     */
    public void addPlayAudioStatusCallback(PlayAudioStatusCallback callback, String key) {
        if (!TextUtils.isEmpty(key) && callback != null) {
            callbacks.put(key, callback);
        }
    }

    public void setAudioStreamType(int streamType) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setAudioStreamType(streamType);
        }
    }

    public void setCurReplayComplete(boolean curReplayComplete) {
        isCurReplayComplete = curReplayComplete;
    }

    public static PlayAudioManager getInstance() {
        return mInstance;
    }

    public String getPlayFilePath() {
        return playFilePath;
    }

    public String getReadyPlayMessageId() {
        return readyPlayMessageId;
    }

    public void setReadyPlayMessageId(String readyPlayMessageId) {
        this.readyPlayMessageId = readyPlayMessageId;
    }

    public void setPlayFilePath(String playFilePath) {
        this.playFilePath = playFilePath;
    }

    public String getLastPlayPath() {
        return lastPlayPath;
    }

    public void setLastPlayPath(String lastPlayPath) {
        this.lastPlayPath = lastPlayPath;
    }

    /**
     * 播放当前path
     *
     * @param path 播放文件全名
     */
    public void play(String path) {
        try {
            // An empty or null path returns before the player is created or touched.
            if (TextUtils.isEmpty(path)) {
                PlayAudioStatusCallback callback = callbacks.get(path);
                if (callback != null) {
                    callback.onError();
                }
                return;
            }

            if (mMediaPlayer == null) {
                initMediaPlayer();
            }

            // Example: tapping the same file while it plays pauses it; tapping again while paused
            // resumes at the same position and reports the full duration through onStart; tapping
            // a different file falls through to the last branch.
            if (mMediaPlayer.isPlaying() && path.equals(playFilePath)) {
                pause();
            } else if (isPause && path.equals(playFilePath)) {
                mMediaPlayer.start();
                onStartCallback(mMediaPlayer.getDuration());
            } else {
                // Switching files reports onComplete for the old path first; that call runs
                // resetStatus, so lastPlayPath becomes the old file before playFilePath is set to
                // the new one.
                if (!TextUtils.isEmpty(playFilePath) && !playFilePath.equals(path)) {
                    onPlayCompleteCallback(playFilePath);
                    callbacks.remove(playFilePath);
                }

                playFilePath = path;
                mMediaPlayer.reset();
                // 在setDataSource、prepareAsync等方法之前使用这个方法来修改播放内容的类型
                updateAudioStreamType();
                mMediaPlayer.setDataSource(path);
                // setDataSource指定了要播放的歌曲，准备播放。它是非阻塞方法，也就是说它会立即返回，而不等播放器完成设置和缓存媒体文件后再返回。
                mMediaPlayer.prepareAsync();
            }

        } catch (IOException e) {
            // A failed setDataSource is logged, then reported like a player error: onError,
            // followed by onComplete and a status reset.
            e.printStackTrace();
            // playFilePath already holds the new path here, so that path's callback receives
            // onError and then onComplete, and the completion also resets the status.
            onErrorCallback(playFilePath);
            onPlayCompleteCallback(playFilePath);
        }
    }

    private void updateAudioStreamType() {
        // Both branches select STREAM_VOICE_CALL, so playback uses the voice-call stream whatever
        // isSpeakerPhoneOn returns.
        if (isSpeakerPhoneOn()) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }


    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(false);
        //设置播放的类型和策略
        updateAudioStreamType();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once asynchronous preparation finishes; the listener then
                // clears isPause and reports the prepared file's duration to the current path's
                // callback.
                DeviceUtils.setAudioPlaying(BaseApplication.getContext(), true);
                mMediaPlayer.start();
                isPause = false;
                onStartCallback(mMediaPlayer.getDuration());
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DeviceUtils.setAudioPlaying(BaseApplication.getContext(), false);
                updateAudioStreamType();
                onPlayCompleteCallback(playFilePath);
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //恢复音频模式
                DeviceUtils.setAudioPlaying(BaseApplication.getContext(), false);
                AudioManager audioManager = (AudioManager) BaseApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                onErrorCallback(playFilePath);
                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion listener, which delivers onComplete and resets the status after
                // this onError.
                return false;
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                onSeekCompleteCallback(playFilePath);
            }
        });
    }

    /**
     * 播放失败回调
     *
     * @param path 播放的文件路径
     */
    private void onErrorCallback(String path) {
        PlayAudioStatusCallback callback = callbacks.get(path);
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * 跳转到指定进度
     *
     * @param progress 进度
     */
    public void seekToPosition(int progress) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(progress);
        }
    }

    private void onSeekCompleteCallback(String path) {
        PlayAudioStatusCallback callback = callbacks.get(path);
        if (callback != null) {
            callback.onSeekComplete(mMediaPlayer.getCurrentPosition());
        }
    }

    /**
     * 播放结束
     *
     * @param path 播放文件路径
     */
    private void onPlayCompleteCallback(String path) {
        PlayAudioStatusCallback callback = callbacks.get(path);
        // The callback is fetched before the reset, but onComplete runs after it, so inside
        // onComplete getPlayFilePath returns an empty string and getLastPlayPath returns the
        // finished file.
        resetStatus();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 初始化播放状态，设置上次播放文件为当前文件
     */
    private void resetStatus() {
        lastPlayPath = playFilePath;
        playFilePath = "";
        playFilePath = "";
        isPause = false;
        isCurReplayComplete = false;
    }

    /**
     * 开始播放回调
     * @param duration 播放文件时长
     */
    private void onStartCallback(int duration) {
        PlayAudioStatusCallback callback = callbacks.get(playFilePath);
        if (callback != null) {
            callback.onStart(duration);
        }
    }


    /**
     * 暂停播放
     */
    public void pause() {
        // Only a playing player is paused; isPause then makes the next play call with the same
        // path resume instead of restarting.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            isPause = true;
            mMediaPlayer.pause();
            onPauseCallback();
        }
    }


    private void onPauseCallback() {
        PlayAudioStatusCallback callback = callbacks.get(playFilePath);
        if (callback != null) {
            callback.onPause();
        }
    }


    /**
     * 释放播放器
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        callbacks.clear();
        resetStatus();

        DeviceUtils.setAudioPlaying(BaseApplication.getContext(), false);
        //恢复AUDIOMODE_NORMAL初始化模式
        AudioManager audioManager = (AudioManager) BaseApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        //是否正在通話中，正在通话中的话不做设置
        if (StringUtils2.isNotEmpty(CallManager.initHandlers().getProgressRoom())) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public int getCurProgress() {
        return mMediaPlayer.getCurrentPosition();
    }

    public boolean isCurReplayComplete() {
        return isCurReplayComplete;
    }

    public void rePlayVoice() {
        if (TextUtils.isEmpty(playFilePath)) {
            return;
        }

        // Only one restart is allowed per playback: the flag set below stays true until
        // resetStatus runs on completion, error or release.
        if (isCurReplayComplete) {
            return;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            isPause = false;
            isCurReplayComplete = true;
        }
        // After stop, isPlaying and isPause are both false, so play takes its last branch. Because
        // the path equals playFilePath, no completion is reported, and the file is reset, prepared
        // again and played from the start.
        play(playFilePath);
    }

    /**
     * 判断当前扬声器是否开启
     */
    public boolean isSpeakerPhoneOn() {
        AudioManager audioManager = (AudioManager) BaseApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.isSpeakerphoneOn();
        }
        return false;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }
}
