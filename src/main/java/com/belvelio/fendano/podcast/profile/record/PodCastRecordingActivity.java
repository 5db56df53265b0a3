/*
 * Records an audio clip, lets the user play it back and seek through it, then hands it to the
 * publish screen or saves it as a draft. A tap on the record button switches between idle and
 * recording through the ready flag. Starting a recording plays a tone. Half a second later the
 * main-thread progressHandler starts the recorder, takes a wake lock and schedules a one-second
 * Timer task. Each tick posts back to the handler, which shows the static elapsedMillis, copies it
 * into recordDuration and advances it. resetPlayerState drops the playback MediaPlayer and hides
 * the buttons that only make sense after a recording.
 */
package com.belvelio.fendano.podcast.profile.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.cjt2325.cameralibrary.util.CheckPermission;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.audio.AudioRecorderHelper;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.home.play.PodCastGsyPlayer;
import com.belvelio.fendano.podcast.profile.publish.PodCastCreatePublishActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PodCastRecordingActivity extends BasePodCastActivity<BasePodCastViewModel> {
    /**
     * 跳转录音页面
     *
     * @param mContext
     */
    public static void launch(Context mContext, AlbumDetailsHeadBean albumBean) {
        Intent intent = new Intent(mContext, PodCastRecordingActivity.class);
        intent.putExtra("albumDetailsHeadBean", albumBean);
        mContext.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_recording;
    }

    private MyProgressBar progressBar;
    private ImageView recordBtn;
    private ImageView completeBtn;
    private ImageView auditionBtn;
    private ImageView resetBtn;
    /**
     * Static, so every instance of this screen shares the count; resetElapsed and releaseResources
     * set it back to zero.
     */
    private static long elapsedMillis;
    private Timer timer;
    private AudioRecorderHelper recorder;
    private AppCompatTextView recordTimeView, startTimeView, maxTimeView;
    /**
     * Holds the elapsed milliseconds last shown on screen. A value above zero enables audition,
     * reset, complete and the exit prompt on the title button.
     */
    private long recordDuration;
    /**
     * True while idle and false while recording; the record button reads it to decide whether a
     * tap starts or stops.
     */
    private boolean ready = true;
    private ProgressTask progressTask = null;


    /**
     * Passed to the recorder; its messages are ignored here.
     */
    @SuppressLint("HandlerLeak")
    private Handler silentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Runs on the main looper so that timer ticks can update views. Message 0 is a one-second
     * tick, and message 1 starts the recorder after the start tone.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // The value is shown before it is advanced, so the first tick reads 00:00:00 and
                // recordDuration lags one tick behind. A stop before the second tick leaves it at
                // 0.
                updateRecordTime(elapsedMillis);
                // Drops any queued duplicate ticks, so a backlog from the timer thread collapses
                // into this one update.
                removeMessages(msg.what);
                // 3,600,000 ms is 60 minutes; at that tick the recording is stopped instead of
                // advanced.
                if (elapsedMillis >= 3600000) {
                    onRecordTimeout();
                    return;
                }
                elapsedMillis += 1000;
            } else if (msg.what == 1) {
                startTimer();
            }
        }
    };


    @Override
    public void onClick(View view) {
        beforeClick();
        clickedViewId = view.getId();
        // Only the title-bar back view is handled here, and it prompts only when something has
        // been recorded.
        if (clickedViewId == com.belvelio.sasa.common.R.id.titleLeftTv) {
            if (recordDuration > 0) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }


    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initView() {
        setTitleText(StringUtils2.getString(R.string.podcast_txt_recording_sta_title));
        progressBar = findViewById(R.id.progressBar2);
        recordBtn = findViewById(R.id.iv_record_btn);
        completeBtn = findViewById(R.id.iv_complete_btn);
        auditionBtn = findViewById(R.id.iv_audition_btn);
        resetBtn = findViewById(R.id.iv_reset_btn);

        recordTimeView = findViewById(R.id.tv_record_time);
        startTimeView = findViewById(R.id.tv_start_time);
        maxTimeView = findViewById(R.id.tv_max_time);

        // Pauses the shared podcast player so it does not keep playing while this screen records.
        if (GSYVideoManager.instance().getPlayer() != null &&
                GSYVideoManager.instance().getPlayer().isPlaying()) {
            PodCastGsyPlayer.getInstance().onVideoPause();
        }

        // onRapidClick is left empty, so taps the listener treats as rapid do nothing.
        recordBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                setTitleText(StringUtils2.getString(R.string.podcast_txt_recording_title));
                adjustViewForStatusBar(v);
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReset(v);
            }
        });
        auditionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuditionClick(v);
            }
        });
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompleteClick(v);
            }
        });
        // A single named timer thread drives every recording tick. It is cancelled only in
        // releaseResources, and after that no task can be scheduled on it.
        timer = new Timer("mictime");
        recorder = new AudioRecorderHelper(silentHandler);

        progressBar.setEnabled(true);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in startTimer, and released when recording stops, when starting fails, or in
        // releaseResources.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PostRecordView");

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because the max is set to the player's duration, so
                // the label follows both playback and drags.
                startTimeView.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro = progressBar.getProgress();
                // The player seeks only once the drag ends, not on every progress change.
                if (null != player) {
                    player.seekTo(pro);
                }
                startTimeView.setText(formatTime(pro));
            }
        });
    }

    private void confirmReset(View view) {
        DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.podcast_txt_over_without_save),
                "", StringUtils2.getString(R.string.common_ctrl_confirm), StringUtils2
                        .getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        resetPlayerState();
                        recordDuration = 0;
                        setTitleText(StringUtils2.getString(R.string.podcast_txt_recording_sta_title));
                        deleteRecordFile(recorder.getFilePath());
                        progressBar.setTouch(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void onAuditionClick(View view) {
        togglePlayback();
    }

    private void onCompleteClick(View view) {
        // A recording still running is marked idle and its ticks are cancelled before the duration
        // is checked.
        if (!ready) {
            ready = true;
            resetElapsed();
        }

        // Nothing happens when the duration is zero. Otherwise the file path, the duration and the
        // album bean from the launch intent go to the publish screen.
        if (recordDuration > 0) {
            finish();
            PodCastCreatePublishActivity.startWithRecord(this, recorder.getFilePath(), recordDuration, (AlbumDetailsHeadBean) getIntent().getSerializableExtra("albumDetailsHeadBean"));
            resetPlayerState();
        }
    }

    private void togglePlayback() {
        // The player is created only on first use; later calls reuse it until resetPlayerState
        // releases it.
        preparePlayer(recorder.getFilePath());
        if (!player.isPlaying()) {
            updateAuditionButton(true);
            player.start();
        } else {
            updateAuditionButton(false);
            player.pause();
        }
        // Runs on both play and pause; after a pause the polling thread ends at once because the
        // player is no longer playing.
        startProgressUpdates();
    }

    private void preparePlayer(String filePath) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(filePath);
                player.prepare();
                // Completion only resets the audition icon, the bar and the start label; the
                // player object is kept for the next play.
                player.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        updateAuditionButton(false);
    }

    private void startProgressUpdates() {
        if (player != null) {
            // The bar's range becomes the clip length in milliseconds, and touch is enabled so the
            // user can seek.
            progressBar.setMax(player.getDuration());
            progressBar.setTouch(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Polls on a background thread while playback runs, copying the position
                        // into the bar. The loop ends when the player stops playing or a call
                        // throws.
                        while (player.isPlaying()) {
                            progressBar.setProgress(player.getCurrentPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void adjustViewForStatusBar(View view) {
        // Only state 1 lets the tap go further; any other state shows the permission toast and
        // returns.
        int recordingState = CheckPermission.getRecordState(this);
        if (recordingState != 1) {//未开启录音权限
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_recording_without_permission));
            return;
        }

        // While recording, the tap stops it instead. recordDuration is still 0 if fewer than two
        // ticks ran, which shows the too-short toast.
        if (!ready) {
            ready = true;

            resetElapsed();
            try {
                stopRecording();
                if (recordDuration <= 0) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_recording_time_is_too_short));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Marked as recording before startRecording, so the next tap takes the stop branch.
        ready = false;
        try {
            view.setPressed(true);
            startRecording();
        } catch (Exception e) {
            view.setPressed(false);
        }

    }

    private void startRecording() {
        DeviceUtils.setRecordingState(PodCastRecordingActivity.this, true);
        recordTimeView.setText("00:00:00");
        startTimeView.setText("00:00:00");
        SoundPlayer.getInstance().playConstructionTone(PodCastRecordingActivity.this);
        // The recorder itself starts 500 ms later through message 1, after the tone has been
        // started.
        progressHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * 定时器
     */
    private void startTimer() {
        // Without external storage the attempt is abandoned and the screen returned to idle,
        // before any wake lock or timer task is taken.
        if (!FileUtils2.isSdCardAvailable()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_send_voice_need_sdcard_support));
            ready = true;
            return;
        }
        try {
            wakeLock.acquire();

            progressTask = new ProgressTask();
            // The first tick fires immediately, then one fires every 1000 ms on the timer thread.
            timer.schedule(progressTask, 0, 1000);

            recorder.startRecord(context);
            updateRecordButtons(true);
        } catch (Exception e) {
            // Undoes each step that may have run before the failure: buttons, wake lock, recorder,
            // ticks and the ready flag.
            updateRecordButtons(false);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            if (null != recorder) {
                recorder.cancelRecord();
            }
            resetElapsed();
            ready = true;

            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_recoding_fail));
        }
    }

    /**
     * Runs on the Timer thread, so it only posts a tick message and leaves view updates to the
     * main-looper handler.
     */
    private class ProgressTask extends TimerTask {

        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    }

    protected PowerManager.WakeLock wakeLock;

    /**
     * Clears the device recording flag, frees the wake lock if held, updates the buttons and stops
     * the recorder. It does not cancel ticks, so callers pair it with resetElapsed.
     */
    public void stopRecording() {
        DeviceUtils.setRecordingState(PodCastRecordingActivity.this, false);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        updateRecordButtons(false);
        recorder.stopRecord();

    }

    private void resetElapsed() {
        if (null != progressTask) {
            // Cancelling the task stops future ticks, while the timer itself stays usable for the
            // next recording.
            progressTask.cancel();
        }
        elapsedMillis = 0;
    }

    public void updateRecordTime(long elapsed) {
        recordDuration = elapsed;
        recordTimeView.setText(formatTime(elapsed));
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, dropping the sub-second
     * remainder. For example, 3,725,000 ms is 3725 s, which gives 01:02:05.
     */
    private String formatTime(long elapsed) {
        long totalSeconds = elapsed / 1000;
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds % 3600) / 60);
        int seconds = (int) (totalSeconds % 60);

        String hoursStr = String.valueOf(hours);
        if (hours < 10) {
            hoursStr = "0" + hoursStr;
        }

        String minutesStr = String.valueOf(minutes);
        if (minutes < 10) {
            minutesStr = "0" + minutesStr;
        }

        String secondsStr = String.valueOf(seconds);
        if (seconds < 10) {
            secondsStr = "0" + secondsStr;
        }

        return hoursStr + ":" + minutesStr + ":" + secondsStr;
    }


    /**
     * Reached from the tick handler at the time cap; it ends the recording the same way a manual
     * stop does.
     */
    private void onRecordTimeout() {
        ready = true;
        resetElapsed();
        try {
            stopRecording();
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_recording_time_is_too_short));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.tip_send_chat_failure_please));
        }
    }

    private void updateRecordButtons(boolean recording) {
        // After a stop, the audition, reset and complete buttons appear only if recordDuration is
        // above zero. The max label then takes the final recorded time.
        if (!recording) {
            recordBtn.setImageResource(R.drawable.icon_record_start);

            if (recordDuration > 0) {
                auditionBtn.setVisibility(View.VISIBLE);
                resetBtn.setVisibility(View.VISIBLE);
                completeBtn.setVisibility(View.VISIBLE);
                setTitleText(StringUtils2.getString(R.string.podcast_txt_recording_stop_title));
                maxTimeView.setText(recordTimeView.getText().toString());
            }
        } else {
            // Starting a recording pauses any playback, then resetPlayerState releases the player
            // and hides the buttons used after recording.
            if (null != player && player.isPlaying()) {
                player.pause();
            }
            recordBtn.setImageResource(R.drawable.icon_record_pause);
            resetPlayerState();
        }
    }

    private void updateAuditionButton(boolean recording) {
        // Returning to the idle icon also rewinds the bar and the start label to zero.
        if (!recording) {
            auditionBtn.setImageResource(R.drawable.podcat_icon_record_play);
            progressBar.setProgress(0);
            startTimeView.setText("00:00:00");
        } else {
            auditionBtn.setImageResource(R.drawable.icon_mis_stop);
        }
    }


    /**
     * Remembers whether onPause interrupted playback, so onResume restarts it only in that case.
     */
    private boolean pausedByLifecycle;

    @Override
    protected void onResume() {
        if (pausedByLifecycle && null != player && !player.isPlaying()) {
            player.start();
        }
        pausedByLifecycle = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        pausedByLifecycle = null != player && player.isPlaying();
        if (pausedByLifecycle) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    public MediaPlayer player;

    /**
     * Final teardown: releases the player, stops the recorder, frees the wake lock, drops pending
     * handler messages and cancels the Timer.
     */
    public void releaseResources() {
        resetPlayerState();
        recorder.stopRecord();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        DeviceUtils.setRecordingState(PodCastRecordingActivity.this, false);
        progressHandler.removeCallbacksAndMessages(null);
        silentHandler.removeCallbacksAndMessages(null);
        if (null != timer) {
            timer.cancel();
        }
        if (null != progressTask) {
            progressTask.cancel();
        }
        elapsedMillis = 0;
    }

    private void resetPlayerState() {
        if (null != player) {
            player.pause();
            player.release();
            // Cleared after release so that preparePlayer builds a new player for the current file
            // next time.
            player = null;
        }
        auditionBtn.setVisibility(View.GONE);
        resetBtn.setVisibility(View.GONE);
        completeBtn.setVisibility(View.GONE);
        recordTimeView.setText("00:00:00");
        maxTimeView.setText("00:00:00");
        updateAuditionButton(false);
    }

    private void deleteRecordFile(String path) {
        File file = new File(path);
        // The outcome is only logged; a missing file does not stop the rest of the discard.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("RecordTag", "删除单个文件成功");
            } else {
                Log.e("RecordTag", "删除单个文件失败");
            }
        } else {
            Log.e("RecordTag", "删除单个文件失败，不存在");
        }
        // Discarding in the middle of a recording also stops the recorder and its ticks.
        if (!ready) {
            ready = true;

            resetElapsed();
            stopRecording();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always prompts, unlike the title button, which finishes directly when nothing was
        // recorded.
        showExitDialog();

    }

    public void showExitDialog() {
        // Recording is stopped before the prompt so that the duration stays fixed while the user
        // decides. Confirming saves a draft; cancelling tears down and closes the screen.
        resetElapsed();
        stopRecording();
        DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.podcast_txt_discard), StringUtils2.getString(R.string.podcast_tip_discard_your_changes),
                StringUtils2.getString(R.string.podcast_tip_draft), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        saveDraft();
                    }

                    @Override
                    public void onCancel() {
                        releaseResources();
                        finish();
                    }
                });
    }

    private void saveDraft() {
        if (!ready) {
            ready = true;

            resetElapsed();
        }
        // The bean is filled with the current file and duration, flagged as a draft, and saved or
        // updated by matching its createTime.
        work.setAudioPath(recorder.getFilePath());
        work.setDuration(recordDuration);
        work.setDraft(1);
        work.saveOrUpdateAsync("createTime=? ", String.valueOf(work.getCreateTime())).listen(success -> onSaveComplete(success));
    }

    /**
     * The screen closes once the save reports back, whatever the result.
     */
    private void onSaveComplete(boolean success) {
        finish();
    }

    /**
     * Holds one work bean per screen instance; it is filled only when a draft is saved.
     */
    private final PodCastCreateWorkBean work = new PodCastCreateWorkBean();

}
