/*
 * A LinearLayout that shows a recording status image and counts recording time in one-second
 * ticks, ending at 60 seconds. A Timer, created on attach, runs RecordTimerTask every second. The
 * task posts message 0 to timerHandler on the main looper, and each tick adds 1000 to the shared
 * elapsedMillis. Message 1 on the same handler calls startRecording, which acquires the wake lock
 * and schedules the task. When elapsedMillis reaches 60000, finishRecording cancels the task,
 * turns the elapsed time into whole seconds, hides the view, releases the lock, and then either
 * reports the file path and seconds to the RecordListener or shows a toast.
 */
package com.belvelio.sasa.chatm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiguang.imui.chatinput.record.VoiceRecorder;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AutoRecordView extends LinearLayout {
    protected PowerManager.WakeLock wakeLock;
    private Drawable[] statusDrawables;
    private ImageView statusImage;
    private VoiceRecorder voiceRecorder;
    private RecordTimerTask timerTask = null;
    private Timer timer;
    private RecordListener listener;
    /**
     * Static, so every AutoRecordView instance shares one counter; only resetTimer sets it back to
     * 0.
     */
    private static long elapsedMillis; // in milliseconds
    /**
     * Holds the whole seconds that resetTimer captures just before it clears elapsedMillis;
     * finishRecording reads it afterwards.
     */
    private int recordedSeconds;
    private boolean stopped = false;
    private Context context;

    public AutoRecordView(Context context) {
        this(context, null);
    }

    public AutoRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.av_auto_view_record, this, true);
        statusImage = findViewById(R.id.record_status);
        // The order matters because statusHandler uses msg.what as the index, so values 0 to 7
        // pick status0 to status7.
        statusDrawables = new Drawable[]{
                getResources().getDrawable(R.drawable.av_record_status0),
                getResources().getDrawable(R.drawable.av_record_status1),
                getResources().getDrawable(R.drawable.av_record_status2),
                getResources().getDrawable(R.drawable.av_record_status3),
                getResources().getDrawable(R.drawable.av_record_status4),
                getResources().getDrawable(R.drawable.av_record_status5),
                getResources().getDrawable(R.drawable.av_record_status6),
                getResources().getDrawable(R.drawable.av_record_status7)
        };
        PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Acquired in startRecording and released in stopRecording or in startRecording's catch
        // block; while held it keeps the screen on, dimmed.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AutoRecordView");
        // statusHandler is handed to the recorder; any messages it receives with what in 0..7
        // change the status image.
        voiceRecorder = new VoiceRecorder(statusHandler);
    }

    public void setProgress(long time) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled java.util.Timer can never schedule again, so onDetachedFromWindow nulls it
        // and the next attach creates a fresh one.
        if (null == timer) timer = new Timer("mictime");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != timer) {
            // Cancelling stops the timer thread and drops every task still scheduled on it.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 每秒触发一次计时更新。
     */
    private class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's background thread, so the tick is forwarded to the
            // main-looper handler before any state or view is touched.
            timerHandler.sendEmptyMessage(0);
        }
    }

    public interface RecordListener {
        void onRecordFinished(String voiceFilePath, int seconds);
    }

    @SuppressLint("HandlerLeak")
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            {
                // Indices outside 0..7 are ignored instead of throwing.
                if (msg.what >= 0 && msg.what < statusDrawables.length)
                    statusImage.setImageDrawable(statusDrawables[msg.what]);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setProgress(elapsedMillis);
                // Drops any other queued tick messages, so a backlog on the main thread does not
                // advance the count several times in a row.
                removeMessages(msg.what);

                // The first tick runs at delay 0 with elapsedMillis 0, so the tick that sees 60000
                // is the 61st; resetTimer then records 60 seconds.
                if (elapsedMillis >= 60000L) {
                    finishRecording();
                } else {
                    elapsedMillis += 1000;
                }
            } else if (msg.what == 1) {
                startRecording();
            }
        }
    };

    private void finishRecording() {
        stopped = true;
        // This must run before the outcome checks below, because it is what fills recordedSeconds
        // from elapsedMillis.
        resetTimer();

        try {
            stopRecording();

            // More than one whole second is required; a recording stopped at 1000 ms gives
            // recordedSeconds 1 and shows the too-short toast.
            if (recordedSeconds > 1) {
                if (null != listener) listener.onRecordFinished(this.getVoiceFilePath(),
                        this.recordedSeconds);
            } else if (401 == recordedSeconds) {
                ToastUtil.showCustomToastRes(R.string.tip_recording_without_permission);
            } else {
                ToastUtil.showCustomToastRes(R.string.tip_recording_time_is_too_short);
            }
        } catch (Exception e) {
            // Any exception from stopping or from the listener is turned into a send-failure toast
            // instead of propagating.
            e.printStackTrace();
            ToastUtil.showCustomToastRes(R.string.tip_send_chat_failure_please);
        }
    }

    private void startRecording() {
        if (!FileUtils2.isSdcardAvailable()) {
            ToastUtil.showCustomToastRes(R.string.tip_send_voice_need_sdcard_support);
        } else {
            try {
                wakeLock.acquire();
                this.timerTask = new RecordTimerTask();
                // With delay 0 the first tick fires at once, and the following ticks come every
                // 1000 ms on the timer thread.
                timer.schedule(this.timerTask, 0, 1000);
            } catch (Exception e) {
                // Rolls back a partial start: the lock is released only if it was taken, the
                // recording is discarded, the view is hidden and the counter is cleared.
                if (wakeLock.isHeld()) wakeLock.release();
                if (null != voiceRecorder) voiceRecorder.discardRecording();
                this.setVisibility(INVISIBLE);
                resetTimer();
                ToastUtil.showCustomToastRes(R.string.tip_recoding_fail);
                LogUtils.logWithTag("AutoRecordView", "im voice recording exception");
            }
        }
    }

    /**
     * Hides the view and releases the wake lock if it is held; the return value is always 1.
     */
    public int stopRecording() {
        this.setVisibility(INVISIBLE);
        if (wakeLock.isHeld()) wakeLock.release();
        return 1;
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    private void resetTimer() {
        if (null != this.timerTask) this.timerTask.cancel();
        // The cast binds before the division, so elapsedMillis 59000 gives (int)59000 / 1000 = 59.
        this.recordedSeconds = (int) elapsedMillis / 1000;
        elapsedMillis = 0;
    }
}
