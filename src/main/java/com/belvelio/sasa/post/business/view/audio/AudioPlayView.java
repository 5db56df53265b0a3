/*
 * Plays one audio clip inside an inflated row holding a play button, a seek bar the user cannot
 * drag, a time label and an optional delete button. The setters store a local path, a remote URL,
 * a cloud path and a duration in seconds. The throttled play button then either plays the local
 * path directly or, when a cloud path is set, looks for a cached file before downloading one. A
 * single MediaPlayer is created lazily, prepared asynchronously and reused to resume, while a 50
 * ms Timer samples its position and posts to a main-thread Handler that rewrites the label. Stop,
 * reset, release and delete each tear down a different amount of this shared state.
 */
package com.belvelio.sasa.post.business.view.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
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
 * 录音播放
 */
public class AudioPlayView extends LinearLayout {

    /**
     * Local path or name of the clip; when a cloud path is set it is also the file name used to
     * find or download the clip.
     */
    private String audioPath = "";
    /**
     * In seconds, as given by the setters; multiplied by 1000 before it goes to formatMs.
     */
    private long duration;//总时长

    /**
     * Remote URL handed to the download; a tap is ignored only when both this and audioPath are
     * empty.
     */
    private String azureUrl = "";
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * Created lazily by play(); null means no player exists, and reset, release, delete and the
     * error paths all null it so the next play builds a fresh one.
     */
    public MediaPlayer MediaPlayer;
    private ImageButton playButton, deleteButton;
    /**
     * Last position in ms, sampled on the Timer thread and read on the main thread by
     * progressHandler to update the label.
     */
    private int currentPosition;
    private Timer progressTimer;
    private Context context;
    /**
     * While true, the progress timer skips sampling the player.
     */
    private boolean seeking;

    private PlaybackCallback playbackCallback;
    private ProgressCallback progressCallback;
    /**
     * When empty, playback uses audioPath as is; otherwise loadAudio finds or downloads the file
     * first.
     */
    private String cloudPath;
    private View contentView;

    /**
     * "HH_MM_SS" makes progress and stop updates use formatHms; any other value uses the mm:ss
     * form.
     */
    private String timeFormat = "MM_SS";

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(AudioPlayView.ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public AudioPlayView(Context context) {
        this(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    /**
     * Reads show_delete (default true) and background_type (default 0) before inflating, so the
     * XML attributes decide the delete button and the background.
     */
    public AudioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayView);

        boolean showDeleteFlag = typedArray.getBoolean(R.styleable.AudioPlayView_show_delete, true);
        int bgType = typedArray.getInt(R.styleable.AudioPlayView_background_type, 0);

        typedArray.recycle();
        initView(context, showDeleteFlag, bgType);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initView(Context context, boolean showDeleteFlag, int bgType) {
        this.context = context;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_record_play, this, true);
        timeText = findViewById(R.id.tv_record_time);
        playButton = findViewById(R.id.iv_record_play);
        seekBar = findViewById(R.id.sb_record);
        deleteButton = findViewById(R.id.iv_record_del);
        LinearLayout llRoot = findViewById(R.id.ll_root_view);

        //是否显示删除按钮
        if (showDeleteFlag) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // 切换背景
        if (bgType == 0) {
            llRoot.setBackgroundResource(R.color.bg_light_blue);
        } else if (bgType == 1) {
            llRoot.setBackgroundResource(R.drawable.post_bg_audio_play_round);
        } else if (bgType == 2) {
            llRoot.setBackgroundResource(R.drawable.post_bg_audio_play);
        }

        //进度条
        seekBar.setClickable(false);
        // The seek bar is display only: it cannot be touched and just mirrors the position the
        // timer writes into it.
        seekBar.setEnabled(false);
        seekBar.setFocusable(false);

        deleteButton.setOnClickListener(this::onDeleteClick);
        playButton.setEnabled(true);
        // Taps that arrive within the throttle interval of the last accepted tap go to the empty
        // onRapidClick and are dropped.
        playButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // A playing player is paused; otherwise the tap resumes an existing player or
                // starts loading the clip.
                if (MediaPlayer != null && MediaPlayer.isPlaying()) {
                    setPlayIcon(false);
                    MediaPlayer.pause();
                } else {

                    if (TextUtils.isEmpty(audioPath) && TextUtils.isEmpty(azureUrl)) {
                        return;
                    }
                    // Example: setLocalAudio never sets cloudPath, so on a fresh view it is still
                    // null, isEmpty is true and the local path is played directly.
                    if (TextUtils.isEmpty(cloudPath)) {
                        play(audioPath);
                    } else {
                        loadAudio(azureUrl, audioPath);
                    }
                }
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });
    }

    /**
     * Notifies the callback first, then hides the whole inflated row and stops and frees the
     * player; unlike reset, the stored paths are kept.
     */
    private void onDeleteClick(View view) {
        if (playbackCallback != null) {
            playbackCallback.onStop();
        }

        contentView.setVisibility(View.GONE);

        if (null != progressTimer) {
            progressTimer.cancel();
        }
        if (null != MediaPlayer) { // 关闭
            MediaPlayer.stop();
            MediaPlayer.release();
            MediaPlayer = null;
        }
    }

    /**
     * A null bean keeps the previous path, duration and URL, but cloudPath is still replaced and
     * the total time redrawn.
     */
    public void setArticleInfo(PostArticleInfoBean infoBean, String cloudPath) {
        if (infoBean != null) {
            audioPath = infoBean.getUrl();
            duration = infoBean.getDuration();
            azureUrl = infoBean.getAzureUrl();
        }
        this.cloudPath = cloudPath;
        timeText.setText(formatMs(duration * 1000));
    }

    public void setAudio(String path, long second, String cloudPath) {
        this.audioPath = path;
        this.duration = second;
        this.cloudPath = cloudPath;
        timeText.setText(formatMs(second * 1000));
    }

    public void setLocalAudio(String path, long second) {
        this.audioPath = path;
        this.duration = second;
        timeText.setText(formatMs(second * 1000));
    }

    public void setAudioWithTimeFormat(String path, long second, String format) {
        this.audioPath = path;
        this.duration = second;
        this.timeFormat = format;
        timeText.setText(formatHms(second));
    }

    /**
     * Converts milliseconds to zero-padded hh:mm:ss; for example, 3725000 ms is 3725 s, which
     * gives 1 h, 2 min and 5 s, so the result is "01:02:05".
     */
    private String formatHms(long millis) {
        long timeInSecond = millis / 1000;
        int hours = (int) (timeInSecond / 3600);
        int minutes = (int) (timeInSecond % 3600 / 60);
        int seconds = (int) (timeInSecond % 60);
        String formatHour = String.valueOf(hours);
        if (hours < 10) formatHour = "0" + formatHour;
        String formatMin = String.valueOf(minutes);
        if (minutes < 10) formatMin = "0" + formatMin;
        String formatSec = String.valueOf(seconds);
        if (seconds < 10) formatSec = "0" + formatSec;

        return formatHour + ":" + formatMin + ":" + formatSec;
    }

    /**
     * Tries fileName as a full path, then fileName plus .amr inside the voice directory, and
     * downloads only when neither exists. The play button stays disabled during the download and
     * is re-enabled by play() or by the failure callback.
     */
    private void loadAudio(String url, String fileName) {
        if (FileUtils2.isFileExists(fileName)) {
            play(fileName);
        } else if (FileUtils2.isFileExists(FileUtils2.getVoiceDir() + "/" + fileName + ".amr")) {
            play(FileUtils2.getVoiceDir() + "/" + fileName + ".amr");
        } else {
            playButton.setEnabled(false);
            PostFileHttpUtil.downFileAudio(FileUtils2.getVoiceDir(), url, fileName, cloudPath, new FileDownloadCallback() {
                @Override
                public void onMainProgress(long progress, long total, boolean done) {
                }

                @Override
                public void onMainFailure(int errorNo, String strMsg) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error));
                    playButton.setEnabled(true);
                }

                @Override
                public void onMainResponse(File file) {
                    play(file.getPath());
                }
            });
        }
    }

    /**
     * The path is used only when no player exists. With an existing player the call resumes it
     * from its current position and fires the start callbacks at once.
     */
    public void play(String path) {//播放音频
        playButton.setEnabled(true);

        try {
            if (MediaPlayer == null) {
                MediaPlayer = new MediaPlayer();
                MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                MediaPlayer.setDataSource(path);
                // Asynchronous prepare: playback actually starts in onPrepared, not here.
                MediaPlayer.prepareAsync();
                MediaPlayer.setOnPreparedListener(this::onPrepared);
                MediaPlayer.setOnCompletionListener(this::onCompletion);
                MediaPlayer.setOnErrorListener(this::onError);
            } else {
                startProgressTimer();
                setPlayIcon(true);
                MediaPlayer.start();
                if (playbackCallback != null) {
                    playbackCallback.onPlay(this);
                }
                if (progressCallback != null) {
                    progressCallback.onStart(MediaPlayer.getDuration());
                }
            }
        } catch (Exception e) {
            // Any failure in setup or start discards the player, so the next tap starts from
            // scratch, and resets the icon.
            e.printStackTrace();
            if (MediaPlayer != null) {
                MediaPlayer.release();
                MediaPlayer = null;
            }
            setPlayIcon(false);
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error));
        }
    }

    /**
     * The seek bar max becomes the player's duration in ms, matching the ms positions the timer
     * writes into it.
     */
    private void onPrepared(MediaPlayer mp) {
        setPlayIcon(true);
        MediaPlayer.start();
        int duration = MediaPlayer.getDuration();
        seekBar.setMax(duration);
        startProgressTimer();
        if (playbackCallback != null) {
            playbackCallback.onPlay(this);
        }
        if (progressCallback != null) {
            progressCallback.onStart(duration);
        }
    }

    /**
     * Reports completion before stop() rewinds, so listeners hear of the end before the label
     * returns to the total time.
     */
    private void onCompletion(MediaPlayer mp) {
        if (progressCallback != null) {
            progressCallback.onComplete();
        }
        stop();
    }

    /**
     * Clears the field at once and releases the old instance through a task posted to the main
     * looper. Returning false makes MediaPlayer also call the completion listener, where stop()
     * then does nothing because the field is already null.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error));
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        MediaPlayer = null;
        progressHandler.post(mp::release);
        setPlayIcon(false);
        return false;
    }

    /**
     * Cancels any earlier timer so only one sampler runs, then samples every 50 ms on the Timer's
     * own thread; the label text is set through progressHandler on the main looper.
     */
    private void startProgressTimer() {
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (null != MediaPlayer && !seeking) {
                        int position = MediaPlayer.getCurrentPosition();
                        seekBar.setProgress(position);
                        progressHandler.sendEmptyMessage(0);
                        currentPosition = position;
                        if (progressCallback != null) {
                            progressCallback.onProgress(position, seekBar.getMax());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while sampling cancels this timer, which ends progress updates
                    // until the next start.
                    if (null != progressTimer) {
                        progressTimer.cancel();
                    }
                    e.printStackTrace();
                }

            }
        }, 0, 50);
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setProgress(currentPosition);
            }
        }
    };


    /**
     * Shows a position given in ms, using the format chosen in timeFormat.
     */
    public void setProgress(long progressMs) {
        if ("HH_MM_SS".equals(timeFormat)) {
            timeText.setText(formatHms(progressMs));
        } else {
            timeText.setText(formatMs(progressMs));
        }
    }

    /**
     * Truncates to whole seconds and zero-pads; for example, 75000 ms is 75 s, which is 1 min 15
     * s, giving "01:15". At 100 minutes or more, three minute digits are printed.
     */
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
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.post_icon_audio_play));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.post_icon_audio_pause));
        }
    }

    /**
     * Clears the source fields and frees the player but leaves the view visible; it also removes
     * any queued label message.
     */
    public void reset() {
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        progressHandler.removeMessages(0);
        audioPath = "";
        duration = 0;
        cloudPath = "";
        setPlayIcon(false);
        if (MediaPlayer != null) {
            MediaPlayer.release();
            MediaPlayer = null;
        }

        seekBar.post(this::resetSeekBarAfterReset);
    }

    private void resetSeekBarAfterReset() {
        seekBar.setProgress(0);
    }

    /**
     * Does nothing without a player. Otherwise it keeps the player, rewinds to 0 and restores the
     * total-duration label, so the next play() starts from the beginning.
     */
    public void stop() {
        if (MediaPlayer != null) {

            if (null != progressTimer) {
                progressTimer.cancel();
            }

            setPlayIcon(false);
            if (MediaPlayer.isPlaying()) {
                MediaPlayer.pause();
            }
            MediaPlayer.seekTo(0);

            seekBar.post(this::resetSeekBarAfterStop);

            if ("HH_MM_SS".equals(timeFormat)) {
                timeText.setText(formatHms(duration));
            } else {
                timeText.setText(formatMs(duration * 1000));
            }
        }
    }

    private void resetSeekBarAfterStop() {
        seekBar.setProgress(0);
    }

    public void setCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    /**
     * Full teardown: hides the row, stops and frees the player and zeroes the label, while keeping
     * audioPath so getAudioPath still returns it.
     */
    public void release() {
        contentView.setVisibility(View.GONE);

        if (null != progressTimer) {
            progressTimer.cancel();
            progressHandler.removeMessages(0);
        }
        if (MediaPlayer != null) {
            MediaPlayer.stop();
            MediaPlayer.release();
            MediaPlayer = null;
        }
        setPlayIcon(false);
        seekBar.post(this::resetSeekBarAfterRelease);

        if ("HH_MM_SS".equals(timeFormat)) {
            timeText.setText("00:00:00");
        } else {
            timeText.setText("00:00");
        }
    }

    private void resetSeekBarAfterRelease() {
        seekBar.setProgress(0);
    }

    /**
     * onPlay fires each time playback starts or resumes; onStop fires only from the delete button.
     */
    public interface PlaybackCallback {
        void onPlay(AudioPlayView playView);

        void onStop();
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Durations and positions are the player's milliseconds; onComplete fires before the view
     * rewinds.
     */
    public interface ProgressCallback {
        void onStart(int totalDuration);

        void onProgress(int progress, int total);

        void onComplete();
    }


}
