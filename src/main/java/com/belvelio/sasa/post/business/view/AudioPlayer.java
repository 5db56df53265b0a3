/*
 * Plays one audio clip at a time through a single shared MediaPlayer and reports start, progress
 * and finish to one PlaybackListener. playAudio chooses between a local file, a cached ".amr" copy
 * or a download, and every route ends in startPlayback. startPlayback either prepares a new player
 * asynchronously or resumes the one already held. While a player exists, a Timer polls its
 * position every 100 ms. Completion, a failed setup and stop all go through releasePlayer, which
 * cancels the timer and frees the player so the next call builds a fresh one.
 */
package com.belvelio.sasa.post.business.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放工具类
 */
public class AudioPlayer {

    /**
     * Eagerly created singleton, so every caller shares the same player, timer and listener.
     */
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    /**
     * Null means no clip is loaded; a non-null but paused player lets startPlayback resume it
     * instead of loading again.
     */
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private Timer progressTimer;
    private ProgressTimerTask progressTask;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    private AudioPlayer() {
    }

    /**
     * Builds and prepares a new player for the path, or, when a player is still held, resumes it
     * and ignores the path. Any exception during setup releases the player so the next call starts
     * from scratch.
     */
    private void startPlayback(String audioFilePath) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audioFilePath);
                // Preparation completes later in onPrepared, which starts playback, the timer and
                // the started callback.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this::onPrepared);
                mediaPlayer.setOnCompletionListener(this::onCompletion);
                mediaPlayer.setOnErrorListener(this::onError);
            } else {
                // On the resume route the duration is reported again, so the listener gets
                // onPlaybackStarted on each resume too.
                startProgressTimer();
                mediaPlayer.start();
                if (listener != null) {
                    listener.onPlaybackStarted(mediaPlayer.getDuration());
                }
            }
        } catch (Exception ex) {
            releasePlayer();
            ex.printStackTrace();
        }
    }

    private void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        int duration = mediaPlayer.getDuration();
        startProgressTimer();
        if (listener != null) {
            listener.onPlaybackStarted(duration);
        }
    }

    private void onCompletion(MediaPlayer mp) {
        // The player is released and nulled before the listener runs, so the listener can start
        // another clip straight away.
        releasePlayer();
        if (listener != null) {
            listener.onPlaybackFinished();
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error));
        // Returning false makes MediaPlayer call the completion listener next, so an error also
        // releases the player and reports a finish.
        return false;
    }

    /**
     * Does nothing while a clip is playing or when the local path is empty. With no audio name the
     * path is played directly; otherwise playOrDownload may fetch it first.
     */
    public void playAudio(String remotePath, String localPath, String audioName) {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            if (TextUtils.isEmpty(localPath)) {
                return;
            }

            if (TextUtils.isEmpty(audioName)) {
                startPlayback(localPath);
            } else {
                playOrDownload(remotePath, localPath, audioName);
            }
        }
    }

    private void playOrDownload(String url, String localPath, String audioName) {
        if (FileUtils2.exists(localPath)) {
            startPlayback(localPath);
        } else {
            StringBuilder sb = new StringBuilder();
            // Fallback cache location, e.g. cache dir "/c" and localPath "abc" gives "/c/abc.amr".
            sb.append(FileUtils2.getAudioCacheDir()).append("/").append(localPath).append(".amr");
            if (FileUtils2.exists(sb.toString())) {
                startPlayback(sb.toString());
            } else {
                // Downloads into the audio cache dir; on success the returned file is played, and
                // on failure only the error toast is shown.
                PostFileHttpUtil.downFileAudio(FileUtils2.getAudioCacheDir(), url, localPath, audioName, new FileDownloadCallback() {
                    @Override
                    public void onMainFailure(int bizError, String errMsg) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error));
                    }

                    @Override
                    public void onMainResponse(File file2) {
                        startPlayback(file2.getPath());
                    }

                    @Override
                    public void onMainProgress(long contentLength, long currentLength, boolean isCancel) {
                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so onProgressUpdate is called off the main thread.
     */
    private static class ProgressTimerTask extends TimerTask {

        private MediaPlayer player;
        private PlaybackListener listener;
        private Timer timer;
        private int lastPosition;

        ProgressTimerTask(MediaPlayer mediaPlayer, Timer progressTimer, PlaybackListener listener) {
            player = mediaPlayer;
            timer = progressTimer;
            this.listener = listener;
        }

        @Override
        public void run() {
            int currentPosition = 0;
            try {
                if (player != null) {
                    currentPosition = player.getCurrentPosition();
                    // Skips unchanged positions, so a paused player, whose position stays put,
                    // sends no updates.
                    if (listener != null && currentPosition != lastPosition) {
                        listener.onProgressUpdate(currentPosition, player.getDuration());
                    }
                    lastPosition = currentPosition;
                }
            } catch (Exception e) {
                // Cancelling the owning timer stops all later polling, e.g. once the player has
                // been released and throws.
                if (timer != null) {
                    timer.cancel();
                }
                e.printStackTrace();
            }
        }
    }


    /**
     * 启动播放进度计时器
     */
    private void startProgressTimer() {
        // Cancels any earlier task and timer first so only one poller runs at a time.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        progressTimer = new Timer();
        progressTask = new ProgressTimerTask(mediaPlayer, progressTimer, listener);
        // First poll at once, then every 100 ms.
        progressTimer.schedule(progressTask, 0, 100);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Restarts the held player without sending onPlaybackStarted; the timer started earlier kept
     * running through the pause and goes on polling.
     */
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void releasePlayer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Also drops the listener, so later playback sends no callbacks until setListener is called
     * again.
     */
    public void stop() {
        releasePlayer();
        if (listener != null) {
            listener = null;
        }
    }


    public interface PlaybackListener {
        void onPlaybackStarted(int duration);

        void onProgressUpdate(int progress, int duration);

        void onPlaybackFinished();
    }

}
