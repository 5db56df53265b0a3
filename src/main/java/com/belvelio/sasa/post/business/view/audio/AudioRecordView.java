/*
 * Records a voice clip from a view that has a record toggle, a time label, and play, cancel and
 * use buttons. Tapping the record icon while idle plays a tone and, 500 ms later, starts
 * AudioRecorderHelper under a screen wake lock and a one-second Timer. The Timer's ticks go to a
 * main-thread Handler that advances the label and ends the take at 60 seconds. Tapping again,
 * using, cancelling or reaching the limit all pass through finishTiming and stopRecording, which
 * turn the elapsed milliseconds into whole seconds. A take longer than one second can be replayed
 * with a local MediaPlayer and handed to RecordCallback through the use button.
 */
package com.belvelio.sasa.post.business.view.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.CheckPermission;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音发送器
 */

public class AudioRecordView extends LinearLayout {

    /**
     * Does the actual recording and owns the output file path that getVoiceFilePath returns.
     */
    private AudioRecorderHelper voiceRecorder;

    private TextView timeText, cancelButton, useButton;
    public MediaPlayer player;

    private ImageButton playButton;
    private ImageView recordIcon;

    /**
     * Whole seconds of the last finished take; a value above 1 shows the play button and allows
     * saving.
     */
    private int recordedSeconds;
    /**
     * Static, so this count is shared by every instance of the class; it is advanced by 1000 per
     * timer tick and zeroed by finishTiming and release.
     */
    private static long recordedMillis;

    private RecordTimerTask recordTask = null;

    private Context context;
    protected android.os.PowerManager.WakeLock wakeLock;

    private Timer recordTimer;
    /**
     * True when no take is in progress; set to false when a take starts and back to true by each
     * stop path.
     */
    private boolean idle = true;
    private RecordCallback callback;


    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_record, this, true);
        timeText = findViewById(R.id.tv_voice_time);
        recordIcon = findViewById(R.id.iv_voice_recording);
        playButton = findViewById(R.id.iv_voice_play);
        cancelButton = findViewById(R.id.tv_voice_cancel);
        useButton = findViewById(R.id.tv_voice_use);

        // Timer to track recording duration
        recordTimer = new Timer("mictime");
        // Prevent the screen from going off while recording
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Dim-screen wake lock, held from beginRecording until stopRecording or release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PostRecordView");
        voiceRecorder = new AudioRecorderHelper(dummyHandler);
        cancelButton.setOnClickListener(this::onCancelClick);
        recordIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // The cast needs the view to be hosted by an Activity; unless getRecordState
                // returns 1, the tap changes nothing.
                if (CheckPermission.getRecordState((Activity) getContext()) != 1) {
                    return;
                }
                if (!idle) {
                    idle = true;
                    finishTiming();
                    try {
                        stopRecording();

                        // Takes of one second or less are only reported with a toast, and
                        // setRecordIcon keeps the play button hidden for them.
                        if (recordedSeconds <= 1) {
                            if (401 == recordedSeconds) {
                                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_recording_without_permission));
                            } else {
                                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_recording_time_is_too_short));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//Record
                    // The recorder itself starts 500 ms later through timerHandler message 1, not
                    // here.
                    idle = false;
                    recordedSeconds = 0;
                    try {
                        v.setPressed(true);
                        showRecordingUi();

                    } catch (Exception e) {
                        v.setPressed(false);
                    }

                    // Listeners get an empty path when a new take starts.
                    if (callback != null) {
                        callback.onRecordStopped("");
                    }
                }
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });
        useButton.setOnClickListener(this::onUseClick);
        playButton.setOnClickListener(this::onPlayClick);
    }

    private void onCancelClick(View view) {
        cancelRecording();
    }

    /**
     * Stops a running take first so recordedSeconds is final, then passes the file and seconds to
     * the callback only when the take lasted more than one second; shorter takes leave the view as
     * it is.
     */
    private void onUseClick(View view) {
        if (!idle) {
            idle = true;
            finishTiming();
            stopRecording();
        }

        if (recordedSeconds > 1) {
            if (null != callback) {
                callback.onRecordSaved(getVoiceFilePath(), recordedSeconds);
            }

            resetRecordingState();
        }
    }

    /**
     * A new player is built only when none exists, so after completion the next tap restarts the
     * same player; starting a new take releases it in setRecordIcon.
     */
    private void onPlayClick(View view) {
        if (null != player && player.isPlaying()) {
            setPlayIcon(false);
            player.pause();
        } else {
            setPlayIcon(true);
            preparePlayer(getVoiceFilePath());
            if (player != null) {
                player.start();
            }
        }
    }

    /**
     * Stops any take, informs the callback and clears the label and play button; callback must be
     * set before this runs, since it is called without a check.
     */
    public void cancelRecording() {
        if (!idle) {
            idle = true;
            finishTiming();
            stopRecording();
        }
        callback.onCancel();
        resetRecordingState();
    }

    /**
     * Prepares synchronously, so onPlayClick can call start() right after; on IOException the
     * player is dropped and the icon reset.
     */
    private void preparePlayer(String path) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(path);
                player.prepare();
                player.setOnCompletionListener(this::onPlayCompletion);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
            setPlayIcon(false);
        }
    }

    private void onPlayCompletion(MediaPlayer mediaPlayer) {
        //重置播放按钮
        setPlayIcon(false);
    }

    /**
     * Same stop path as tapping the icon, run by the timer handler once 60 s is reached.
     */
    private void onRecordTimeout() {
        idle = true;
        finishTiming();
        try {
            stopRecording();

            if (recordedSeconds <= 1) {
                if (401 == recordedSeconds) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_recording_without_permission));
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_recording_time_is_too_short));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_send_chat_failure_please));
        }


    }

    /**
     * The 500 ms delay follows the tone. Because finishTiming removes message 1, stopping within
     * that window keeps the recorder from ever starting.
     */
    private void showRecordingUi() {
        DeviceUtils.setRecordingMode(getContext(), true);
        setVisibility(View.VISIBLE);
        timeText.setText("00:00");
        SoundPlayer.getInstance().playConstructionTone(getContext());

        // delayed call to beginRecording
        timerHandler.sendEmptyMessageDelayed(1, 500);
    }


    // Handed to the recorder helper; handles no messages itself
    @SuppressLint("HandlerLeak")
    private Handler dummyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Receives 2 types of messages: 0 - recording progress
     * event 1 - delayed call to beginRecording
     */
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the count before adding 1000, so the first tick reads 00:00. For
            // example, ticks at 0, 1 and 2 s leave 3000 ms, and stopping then gives 3 seconds. The
            // tick that sees 60000 ends the take instead of counting on.
            if (msg.what == 0) {
                setProgress(recordedMillis);
                // Discards any further queued ticks, so a backed-up queue is not counted twice.
                removeMessages(msg.what);
                if (recordedMillis >= 60 * 1000) {
                    onRecordTimeout();
                    return;
                }
                recordedMillis += 1000;
            } else if (msg.what == 1) {
                beginRecording();
            }
        }
    };

    /**
     * Prepare and start the recording
     */
    private void beginRecording() {

        // Without external storage the take never starts; only a toast is shown.
        if (!FileUtils2.isSdCardAvailable()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_send_voice_need_sdcard_support));
            return;
        }

        // A failure at any step undoes the earlier steps: the wake lock, the recorder, visibility
        // and the timer.
        try {
            wakeLock.acquire();
            recordTask = new RecordTimerTask();
            recordTimer.schedule(recordTask, 0, 1000);
            voiceRecorder.startRecord(this.context);
            setRecordIcon(true);

        } catch (Exception e) {
            setRecordIcon(false);
            if (this.wakeLock.isHeld())
                this.wakeLock.release();
            if (voiceRecorder != null)
                voiceRecorder.cancelRecord();
            setVisibility(INVISIBLE);
            finishTiming();
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.tip_recoding_fail));

            LogUtils.logFormattedWithTag("PostRecordView", "im voice recording exception");
        }
    }


    /**
     * Stop the recording
     */
    public int stopRecording() {
        // Returns the value from AudioRecorderHelper.stopRecord; the click and timeout paths
        // ignore it.
        DeviceUtils.setRecordingMode(getContext(), false);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        // setRecordIcon reads recordedSeconds, so finishTiming must run before this to decide
        // whether the play button shows.
        setRecordIcon(false);

        return voiceRecorder.stopRecord();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getFilePath();
    }

    /**
     * Runs on the Timer thread and only posts message 0, so all counting happens on the main
     * looper.
     */
    private class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            timerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Cancels the tick task and any pending delayed start, then converts the count; the cast
     * applies before the division, which gives exact results for counts up to 60000.
     */
    private void finishTiming() {
        if (recordTask != null) {
            recordTask.cancel();
        }
        timerHandler.removeMessages(1);
        recordedSeconds = (int) recordedMillis / 1000;
        recordedMillis = 0;
    }

    public void setProgress(long millis) {
        timeText.setText(formatMs(millis));
    }

    private String formatMs(long durationMs) {
        int duration = (int) (durationMs / 1000);

        int min = duration / 60;
        int sec = duration % 60;


        StringBuilder result = new StringBuilder();

        if (min < 10) {
            result.append("0");
        }
        result.append(min).append(":");

        if (sec < 10) {
            result.append("0");
        }
        result.append(sec);


        return result.toString();

    }

    private void setPlayIcon(boolean playing) {
        if (!playing) {
            playButton.setBackground(getResources().getDrawable(R.drawable.post_icon_record_play));
        } else {
            playButton.setBackground(getResources().getDrawable(R.drawable.post_icon_record_pause_nor));
        }
    }

    /**
     * Stopping shows the play button only for takes over one second; starting releases any preview
     * player so the next playback opens the new file.
     */
    private void setRecordIcon(boolean recording) {
        if (!recording) {
            recordIcon.setBackground(getResources().getDrawable(R.drawable.post_icon_red_record_start));

            if (recordedSeconds > 1) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }

        } else {
            if (null != player) {
                player.release();
                player = null;
            }

            playButton.setVisibility(View.GONE);
            recordIcon.setBackground(getResources().getDrawable(R.drawable.post_icon_red_record_stop));
        }
    }

    /**
     * Also cancels recordTimer itself; a cancelled Timer cannot schedule again, so this view
     * cannot record after release.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        voiceRecorder.stopRecord();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (!idle) {
            idle = true;
            DeviceUtils.setRecordingMode(getContext(), false);
        }
        timerHandler.removeCallbacksAndMessages(null);
        dummyHandler.removeCallbacksAndMessages(null);

        if (null != recordTimer) {
            recordTimer.cancel();
        }
        if (recordTask != null) {
            recordTask.cancel();
        }
        recordedMillis = 0;
    }

    /**
     * Forgets the take length, so play stays hidden and use does nothing until a new take
     * finishes.
     */
    private void resetRecordingState() {
        recordedSeconds = 0;
        playButton.setVisibility(GONE);
        timeText.setText("00:00");
    }


    /**
     * onRecordStopped fires with an empty path when a take starts; onRecordSaved passes the file
     * path and the length in seconds.
     */
    public interface RecordCallback {
        void onRecordStopped(String path);

        void onRecordSaved(String path, long duration);

        void onCancel();
    }


}
