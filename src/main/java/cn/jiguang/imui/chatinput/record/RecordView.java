/*
 * Drives a press-to-talk voice recording overlay. The host forwards the button's touch events to
 * onPressToSpeakTouch, which shows the overlay on press and starts the recorder 500 ms later
 * through the main-looper handler. On release it either discards the clip, reports a file path and
 * length in seconds to the VoiceRecorderCallback, or shows a toast. While recording, a Timer task
 * posts a tick each second that updates the mm:ss label and, at 60 seconds, stops and sends the
 * clip by itself. timerTaskCancel turns the shared elapsed counter into whole seconds before any
 * length is judged, and a wake lock held from start to stop or discard keeps the screen from
 * turning off.
 */
package cn.jiguang.imui.chatinput.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.zhihu.matisse.internal.utils.MediaDurationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordView extends LinearLayout {

    private static final String TAG = "RecordView";

    /**
     * Cap on recording length in milliseconds, compared against micTimeSecond in the tick handler;
     * 60 * 1000 gives 60 seconds.
     */
    private static final int AUDIO_MAX_LENGTH = 60 * 1000;
    /**
     * Holds elapsed recording time in milliseconds, advanced by 1000 per tick and reset to 0 by
     * timerTaskCancel. Because it is static, every RecordView instance shares this one counter.
     */
    private static long micTimeSecond = 0;
    private ImageView ivMic;
    private TextView record_tip;
    private LinearLayout record_time;
    private LinearLayout record_cancel;

    private VoiceRecorderCallback callback;

    private Drawable[] micImages;
    private Timer micTimer;
    private Context mContext;

    private VoiceRecorder voiceRecorder;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Length of the last recording in whole seconds, set by timerTaskCancel from micTimeSecond;
     * callers treat 1 or less as too short.
     */
    private int recordTime;
    private MTimerTask mTimerTask = null;

    /**
     * Set by timeOutStop so that the finger's release after an automatic 60-second stop does not
     * stop and send a second time.
     */
    private boolean isStop = false;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint({"InvalidWakeLockTag", "UseSparseArrays"})
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.view_record, this, true);

        record_time = findViewById(R.id.record_time);
        record_cancel = findViewById(R.id.record_cancel);

        ivMic = findViewById(R.id.record_status);
        record_tip = findViewById(R.id.record_time_tip);

        // Level images indexed by micHandler's message code, so only codes 0 to 4 change the icon.
        micImages = new Drawable[]{getResources().getDrawable(R.drawable.common_record_status0),
                getResources().getDrawable(R.drawable.common_record_status1),
                getResources().getDrawable(R.drawable.common_record_status2),
                getResources().getDrawable(R.drawable.common_record_status3),
                getResources().getDrawable(R.drawable.common_record_status4)};

        // One Timer thread serves all ticks; each recording schedules a fresh MTimerTask on it,
        // and release cancels it and drops the reference.
        micTimer = new Timer("mictime");

        PowerManager pm = (PowerManager) mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "RecordView");
        // Field initializers run before this constructor body, so micHandler already exists when
        // it is handed to the VoiceRecorder.
        voiceRecorder = new VoiceRecorder(micHandler);
    }

    /**
     * Meant to be called from the button's touch listener with its own view and event; the return
     * value tells the caller whether the event was consumed. The callback is stored on every call,
     * so the hint methods use whichever one was passed last.
     */
    public boolean onPressToSpeakTouch(View v, MotionEvent event, VoiceRecorderCallback callback) {
        this.callback = callback;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears the flag left by an earlier timed-out recording and the previous length
                // before a new press starts.
                isStop = false;
                recordTime = 0;
                try {
                    v.setPressed(true);
                    readyRecording();
                } catch (Exception e) {
                    // If setup fails the button is shown released, but true is still returned so
                    // the rest of the gesture keeps arriving.
                    v.setPressed(false);
                }
                if (callback != null)
                    callback.onTouchTips("");
                return true;
            case MotionEvent.ACTION_MOVE:
                // Event Y is relative to the pressed view, so below -10 means the finger has slid
                // more than 10 px above its top edge; the same threshold on release decides
                // discard versus send.
                if (event.getY() < -10) {
                    showMoveUpToCancelHint();
                } else {
                    showRecordTimeHint();
                }
                return true;
            case MotionEvent.ACTION_UP:
                setVisibility(INVISIBLE);
                // Withdraws a start still pending from the 500 ms delay, so a tap shorter than
                // that never opens the recorder.
                handler.removeMessages(1);
                if (!isStop) {// 没有被截断的情况
                    v.setPressed(false);
                    // Must run before the length check, since it is what turns the elapsed counter
                    // into recordTime.
                    timerTaskCancel();
                    if (event.getY() < -10) {
                        discardRecording();
                    } else {
                        try {
                            int status = stopRecoding();
                            // Example: the first tick fires as recording starts and moves the
                            // counter from 0 to 1000, the next one second later moves it to 2000,
                            // so recordTime exceeds 1 only after about one full second of
                            // recording plus the 500 ms start delay. A status of 401 is handled as
                            // missing permission.
                            if (recordTime > 1 && status != 401) {
                                if (callback != null) {
                                    // 此语音的长度大于1秒
                                    int duration = MediaDurationUtils.getDuration(getVoiceFilePath()) / 1000;
                                    // Prefers the duration read from the file, converted from
                                    // milliseconds to seconds; if that comes back 0 or less, the
                                    // tick count is used instead.
                                    int voiceLength = duration <= 0 ? recordTime : duration;
                                    callback.onVoiceRecordComplete(getVoiceFilePath(), voiceLength);
                                }
                            } else {
                                if (401 == status && recordTime > 1) {
                                    ToastUtil.showCustomToastRes(R.string.tip_recording_without_permission);
                                } else {
                                    // 时间太短 录音失败
                                    ToastUtil.showCustomToastRes(R.string.tip_recording_time_is_too_short);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showCustomToastRes(R.string.tip_record_failed);
                        }
                    }
                }
                // Clears the tip text that the move handling may have put up.
                if (callback != null)
                    callback.onTouchTips("");
                return true;
            default:
                // Any other action, such as a cancel, withdraws the pending start, stops the ticks
                // and throws the clip away; false reports the event as unhandled.
                handler.removeMessages(1);
                timerTaskCancel();
                discardRecording();
                return false;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler micHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes outside the range of micImages are ignored rather than indexing past the
            // array.
            if (msg.what >= 0 && msg.what < micImages.length)
                ivMic.setImageDrawable(micImages[msg.what]);
        }
    };

    @SuppressLint({"InlinedApi", "HandlerLeak"})
    /**
     * 准备录音
     * 延时500ms后开始录音
     */
    private void readyRecording() {
        DeviceUtils.setAudioRecording(getContext(), true);
        setVisibility(VISIBLE);
        record_cancel.setVisibility(GONE);
        record_time.setVisibility(VISIBLE);
        record_tip.setText("00:00");
        SoundPlayer.getInstance().playConstructionTone(getContext());
        // The real start is posted as message 1 so that it can still be withdrawn if the finger
        // lifts within 500 ms.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each tick shows the current count, then checks the cap, then advances one
                // second; because the check comes before the increment, the tick that displays
                // 01:00 is the one that stops the recording, leaving recordTime at 60.
                setProgress(micTimeSecond);
                // Drops any other queued ticks so a backlog cannot advance the counter twice for
                // one display.
                removeMessages(msg.what);
                if (micTimeSecond >= AUDIO_MAX_LENGTH) {
                    //录音时间超过60秒，超过则自动停止录音并发送
                    timeOutStop();
                    return;
                }
                micTimeSecond += 1000;
            } else if (msg.what == 1) {
                startRecording();
            }
        }
    };

    /**
     * 录音时间超过60秒，超过则自动停止录音并发送
     */
    private void timeOutStop() {
        // Marks the gesture as handled so the later ACTION_UP skips its own stop and send.
        isStop = true;
        timerTaskCancel();
        try {
            int status = stopRecoding();
            if (recordTime > 1 && status != 401) {
                if (callback != null) {
                    // Uses the tick count directly, without reading the file's duration as the
                    // release path does.
                    callback.onVoiceRecordComplete(getVoiceFilePath(), recordTime);
                }
            } else {
                // Unlike the release path, a 401 status shows the permission toast whatever the
                // length.
                if (401 == status) {
                    ToastUtil.showCustomToastRes(R.string.tip_recording_without_permission);
                } else {
                    // "时间太短录音失败"
                    ToastUtil.showCustomToastRes(R.string.tip_recording_time_is_too_short);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // 发送状态提示
            ToastUtil.showCustomToastRes(R.string.tip_send_chat_failure_please);
        }
    }

    /**
     * 真正开始录音
     */
    private void startRecording() {
        // Without storage nothing starts, so no ticks run and recordTime stays 0 for the release
        // that follows.
        if (!FileUtils2.hasSdCard()) {
            ToastUtil.showCustomToastRes(R.string.tip_send_voice_need_sdcard_support);
            return;
        }
        try {
            mWakeLock.acquire();

            mTimerTask = new MTimerTask();
            // First tick runs at once, then every 1000 ms on the Timer thread; MTimerTask only
            // posts to the main-looper handler so the label changes on the UI thread.
            micTimer.schedule(mTimerTask, 0, 1000);

            voiceRecorder.startRecording(mContext);
        } catch (Exception e) {
            // Undoes each step that may already have run: wake lock, recorder, overlay and ticks.
            if (mWakeLock.isHeld())
                mWakeLock.release();
            if (voiceRecorder != null) {
                voiceRecorder.discardRecording();
            }
            setVisibility(INVISIBLE);
            timerTaskCancel();
            ToastUtil.showCustomToastRes(R.string.tip_recoding_fail);
            LogUtils.logFormattedWithTag(TAG, "im voice recording exception");
        }
    }

    /**
     * stop recoding
     *
     * @return the recorder's result
     */
    @SuppressLint("InlinedApi")
    public int stopRecoding() {
        DeviceUtils.setAudioRecording(getContext(), false);
        setVisibility(INVISIBLE);
        // The isHeld check matters because stop can be reached without the lock ever being
        // acquired, for example on a release within the 500 ms delay.
        if (mWakeLock.isHeld())
            mWakeLock.release();
        // Callers treat 401 as a permission failure; any other value counts as a normal stop.
        return voiceRecorder.stopRecoding();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    /**
     * 停止录音并删除文件
     */
    public void discardRecording() {
        DeviceUtils.setAudioRecording(getContext(), false);
        if (mWakeLock.isHeld())
            mWakeLock.release();
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                setVisibility(INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void showReleaseToCancelHint() {
    }

    /**
     * 正常录音
     */
    public void showRecordTimeHint() {
        record_cancel.setVisibility(GONE);
        record_time.setVisibility(VISIBLE);
        if (callback != null)
            callback.onTouchTips(StringUtils2.getString(R.string.tip_record_status));
    }

    /**
     * 滑动取消录音
     */
    public void showMoveUpToCancelHint() {
        record_cancel.setVisibility(VISIBLE);
        record_time.setVisibility(GONE);
        if (callback != null)
            callback.onTouchTips(StringUtils2.getString(R.string.tip_record_send));
    }

    private void timerTaskCancel() {
        if (mTimerTask != null)
            mTimerTask.cancel();
        // Reads before resetting: 7000 ms becomes recordTime 7, and the counter returns to 0 for
        // the next recording.
        recordTime = (int) micTimeSecond / 1000;
        micTimeSecond = 0;
    }

    /**
     * 定时器
     */
    private class MTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    public void setProgress(long time) {
        record_tip.setText(formatTime(time));
    }

    /**
     * Example: 75000 ms gives 75 s, split into minute 1 and second 15 and padded to 01:15; each
     * part gets a leading zero when below 10.
     */
    private String formatTime(long time) {
        int second = (int) (time / 1000);
        int minute = second / 60;
        second = second % 60;
        StringBuilder sb = new StringBuilder();
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    /**
     * Clears both handlers' queues, stops the timer and drops the wake lock; the lock reference is
     * set to null whether or not it was held.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (micTimer != null) {
            micTimer.cancel();
            micTimer = null;
        }

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mWakeLock != null) {
            mWakeLock = null;
        }

        if (micHandler != null) {
           micHandler.removeCallbacksAndMessages(null);
           micHandler = null;
        }


    }

    /**
     * onVoiceRecordComplete receives the file path and the length in whole seconds; onTouchTips
     * receives the hint to show, or an empty string to clear it.
     */
    public interface VoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);

        void onTouchTips(String toptip);
    }
}
