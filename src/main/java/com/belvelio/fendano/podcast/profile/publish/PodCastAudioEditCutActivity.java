/*
 * Trims a recorded audio file to a chosen range with FFmpeg and previews it with a MediaPlayer.
 * The path and the duration in milliseconds come from the intent. The range slider works in
 * percent of that duration, the two number views in whole seconds, and the slider's release
 * callback turns percents into cutStartMs and cutEndMs. Saving builds an FFmpeg command from
 * outputStartMs and outputEndMs and runs it asynchronously. Its callbacks post messages to
 * ffmpegHandler: 0 shows a loading dialog, 1 posts the output path on LiveBus and closes the
 * screen, and 2 shows a failure toast. The player is created on the first play tap, a
 * once-per-second runnable updates the time text and middle thumb, and onDestroy cancels FFmpeg,
 * clears the handlers and releases the player.
 */
package com.belvelio.fendano.podcast.profile.publish;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.arthenica.ffmpegkit.SessionState;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.file.FileUtil2;
import com.belvelio.fendano.podcast.view.AudioRangeSlider;
import com.belvelio.fendano.podcast.view.AudioTimeLinearLayout;
import com.belvelio.fendano.podcast.view.NumberView;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 剪切音频
 */
public class PodCastAudioEditCutActivity extends BasePodCastActivity<PodCastCreatePublishViewModel> {

    /**
     * 音频保存路径
     */
    private String audioPath;
    /**
     * 录制的音频路径
     */
    private String recordPath;
    /**
     * 录制的音频时长
     */
    private long recordDuration;
    /**
     * 录制的音频时长（秒）
     */
    private int durationSeconds;
    private AudioTimeLinearLayout audioTimeLayout;
    /**
     * 播放时间
     */
    private TextView timeText;
    /**
     * 左边可调整的时间
     */
    private NumberView leftNumberView;
    /**
     * 右边可调整的时间
     */
    private NumberView rightNumberView;
    /**
     * 双滑竿滑动条
     */
    private AudioRangeSlider rangeSlider;
    /**
     * 播放按钮
     */
    private ImageButton playButton;
    /**
     * 音乐播放器
     */
    private MediaPlayer mediaPlayer;
    /**
     * 是否实时记录播放时间
     */
    private boolean followProgress = true;
    /**
     * 剪切的起始时间
     */
    private long cutStartMs;
    /**
     * 剪切的结束时间
     */
    private long cutEndMs;
    /**
     * 进度条移动时间
     */
    private long seekPositionMs;
    /**
     * 剪切好的音频起始时间
     */
    private long outputStartMs;
    /**
     * 剪切好的音频结束时间
     */
    private long outputEndMs;
    /**
     * No method here assigns it, so it keeps its default 0 and updateCutRange adds nothing to the
     * cut bounds.
     */
    private long pausedOffsetMs;
    /**
     * 音频剪切后的地址
     */
    private String outputPath;

    /**
     * The recording path goes under "voiceRecorderPath" and its duration in milliseconds under
     * "recordTime".
     */
    public static void start(Context context, String audioFileName, long duration) {
        Intent intent = new Intent(context, PodCastAudioEditCutActivity.class);
        intent.putExtra("voiceRecorderPath", audioFileName);
        intent.putExtra("recordTime", duration);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_edit_cut;
    }

    @Override
    public void initView() {
        // Despite coming from a temp file, this path is used as the directory that holds the cut
        // output.
        audioPath = FileUtils2.getTempAudioFile().getPath();
        recordPath = getIntent().getStringExtra("voiceRecorderPath");
        recordDuration = getIntent().getLongExtra("recordTime", 0L);
        // The duration is truncated to whole seconds, so 65,900 ms gives 65 and a recording under
        // one second gives 0; the number views and the seconds-to-percent conversions use this
        // value.
        durationSeconds = (int) (this.recordDuration / 1000L);

        audioTimeLayout = findViewById(R.id.audioTimeLinearLayout);
        rightNumberView = findViewById(R.id.number_view_right);
        leftNumberView = findViewById(R.id.number_view_left);

        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_five_last).setOnClickListener(this);
        findViewById(R.id.btn_five_next).setOnClickListener(this);
        rangeSlider = findViewById(R.id.range_slider);
        rangeSlider.resetMiddleThumb();
        rangeSlider.setRangeChangeListener(new AudioRangeSlider.RangeChangeListener() {
            @Override
            public void onThumbPressed(int thumb) {
                // Pressing thumb 3 stops the progress runnable from moving the middle thumb until
                // onThumbReleased turns following back on.
                if (thumb == 3) {
                    followProgress = false;
                }
            }

            @Override
            public void onRangeReleased(int thumb, int leftPercent, int rightPercent) {
                // The multiplication happens in long before the division, so 25% of 80,000 ms
                // gives 25 * 80,000 / 100 = 20,000 ms.
                cutStartMs = (int) (leftPercent * recordDuration / 100L);
                cutEndMs = (int) (rightPercent * recordDuration / 100L);
                updateCutRange();
            }

            @Override
            public void onThumbReleased(int thumb, int percent) {
                followProgress = true;
                // A released thumb at 50% of 80,000 ms seeks to 40,000 ms; before the first play
                // there is no player, so no seek happens.
                seekPositionMs = (int) (percent * recordDuration / 100L);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) seekPositionMs);
                }
            }
        });
        timeText = findViewById(R.id.tv_time);

        initTimeViews();
        requestStoragePermission();
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.podcast_txt_audio_trim_audio));
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_save));
        titleBar.setBottomLineVisibility(View.GONE);
        titleBar.setDarkStyle();
        titleBar.rootView.setBackgroundColor(getResources().getColor(R.color.bg_black_audio));
    }

    /**
     * 设置左边时间
     */
    private void setLeftSeconds(int progress) {
        // Converts seconds to a slider percent and keeps the right index, so 20 s of an 80 s
        // recording gives index 25, truncated toward zero.
        rangeSlider.setRangeIndexes((int) (progress * 100D / durationSeconds), rangeSlider.getRightIndex());
    }


    /**
     * 设置右边时间
     */
    private void setRightSeconds(int progress) {
        rangeSlider.setRangeIndexes(rangeSlider.getLeftIndex(), (int) (progress * 100D / durationSeconds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        com.jaeger.library.StatusBarUtil.setDarkMode(activity);
    }


    /**
     * The number views show whole seconds, so an output start of 20,500 ms displays as 20.
     */
    private void updateCutRange() {
        outputStartMs = pausedOffsetMs + cutStartMs;
        outputEndMs = pausedOffsetMs + cutEndMs;
        leftNumberView.setCurrentValue((int) outputStartMs / 1000);
        rightNumberView.setCurrentValue((int) outputEndMs / 1000);
    }

    private void initTimeViews() {
        // The left view starts at 0 and the right view at the full length, and both are capped at
        // durationSeconds.
        audioTimeLayout.setAudioDuration(recordDuration);

        timeText.setText(TimeUtil.formatMinSecInt(durationSeconds));

        leftNumberView.setDefaultValue(0);
        leftNumberView.setMax(durationSeconds);
        rightNumberView.setDefaultValue(durationSeconds);
        rightNumberView.setMax(durationSeconds);

        rightNumberView.setOnValueChangeListener(new NumberView.ValueChangeListener() {

            @Override
            public void onValueChanged(int progress) {
                setRightSeconds(progress);
            }
        });
        leftNumberView.setOnValueChangeListener(new NumberView.ValueChangeListener() {

            @Override
            public void onValueChanged(int progress) {
                setLeftSeconds(progress);
            }
        });
        // the cut starts as the whole recording, as the slider's thumbs and the number views show it
        cutEndMs = recordDuration;
        updateCutRange();
    }

    /**
     * Only the input path is escaped. -vn drops any video stream, -acodec copy keeps the audio
     * without re-encoding, and -ss and -t take whole seconds: start 20 and length 30 give "-i in
     * -vn -acodec copy -ss 20 -t 30 out".
     */
    public static String buildCutCommand(String inputPath, long startSec, long durationSec, String outputPath) {
        String format = "-i %s -vn -acodec copy -ss %d -t %d %s";
        return String.format(Locale.getDefault(), format, StringUtils2.escapePath(inputPath), startSec, durationSec, outputPath);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.titleRightTv) {
            String fileExtension = FileUtil2.getFileExtension(recordPath);
            // A recording path without an extension makes saving do nothing.
            if (fileExtension == null || fileExtension.isEmpty()) {
                return;
            }
            outputPath = audioPath + File.separator + "cutAudio" + TimeUtil.serverSeconds() + fileExtension;
            // Removes any earlier file with the same name before FFmpeg writes the output.
            if (FileUtil2.fileExists(outputPath)) {
                FileUtil2.deleteFile(outputPath);
            }
            // ffmpeg's -t takes the length of the cut, not its end time
            String audioCmd = buildCutCommand(recordPath, outputStartMs / 1000,
                    outputEndMs / 1000 - outputStartMs / 1000, outputPath);
            // For an output range of 20,500 to 50,900 ms, this runs -ss 20 -t 30, because both
            // bounds are truncated to seconds before subtracting.
            runFfmpegCut(audioCmd);

        } else if (vId == R.id.btn_play) {
            togglePlay();
        } else if (vId == R.id.btn_five_next) {
            fastForward();
        } else if (vId == R.id.btn_five_last) {
            rewind();
        }
    }

    private void runFfmpegCut(String commandLine) {
        // FFmpegKit calls these callbacks off the main thread, so each result is forwarded as a
        // Message to ffmpegHandler instead of touching views here.
        FFmpegKit.executeAsync(commandLine, new ExecuteCallback() {

            @Override
            public void apply(Session session) {
                SessionState state = session.getState();
                ReturnCode returnCode = session.getReturnCode();
                // The field is read once into a local because onDestroy sets it to null; a
                // callback arriving after that sends nothing.
                Handler handler = ffmpegHandler;
                if (handler == null) {
                    return;
                }
                Message message = handler.obtainMessage();

                // A completed run with a success return code sends 1, a completed or failed run
                // otherwise sends 2, and any other state sends 0 with no payload, which the
                // handler ignores.
                if (state == SessionState.COMPLETED && ReturnCode.isSuccess(returnCode)) {
                    message.what = 1;

                } else if (state == SessionState.COMPLETED || state == SessionState.FAILED) {
                    message.what = 2;
                } else {
                    message.what = 0;
                }
                handler.sendMessage(message);
                Log.d("ffmpeg-kit", String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));
            }
        }, new LogCallback() {

            @Override
            public void apply(com.arthenica.ffmpegkit.Log log) {
                Log.d("ffmpeg-kit", log.toString());
            }
        }, new StatisticsCallback() {

            @Override
            public void apply(Statistics statistics) {
                Handler handler = ffmpegHandler;
                if (handler == null) {
                    return;
                }
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 0;
                // The statistics object is attached because the handler shows the loading dialog
                // only for a non-null payload.
                obtainMessage.obj = statistics;
                handler.sendMessage(obtainMessage);

            }
        });
    }

    /**
     * A Handler built with no looper argument binds to the thread constructing the activity, so
     * handleMessage runs there and can touch views and dialogs.
     */
    private Handler ffmpegHandler = new Handler() {

        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                Statistics obj = (Statistics) msg.obj;
                if (obj == null) {
                    return;
                }
                DialogHelper.showLoading(context, StringUtils2.getString(R.string.podcast_txt_audio_cutting));
            } else if (msg.what == 1) {
                DialogHelper.hideLoading();
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_txt_audio_cut_successfully));
                // Observers of "podcast_select_audio_cut_success" receive the path of the new cut
                // file.
                LiveBus.get().post("podcast_select_audio_cut_success", outputPath);
                finish();
            } else if (msg.what == 2) {
                DialogHelper.hideLoading();
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_txt_audio_cut_failed));
            }
        }
    };

    private void requestStoragePermission() {
        XXPermissions.isHasPermission(
                BaseApplication.getInstance(),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    // ========== Audio controls ==========

    private void togglePlay() {
        // The player is created only on the first call; if preparing fails it stays null and the
        // tap does nothing.
        preparePlayer(recordPath);
        if (mediaPlayer == null) {
            return;
        }
        // The icon shows pause while playing and play while paused.
        if (!mediaPlayer.isPlaying()) {
            updatePlayIcon(true);
            mediaPlayer.start();
        } else {
            updatePlayIcon(false);
            mediaPlayer.pause();
        }
        // Runs on every tap, but startProgressUpdates schedules the runnable only once because
        // progressHandler is then non-null.
        startProgressUpdates();
    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            updatePlayIcon(false);
            mediaPlayer.pause();
        }
    }

    private void updatePlayIcon(boolean playing) {
        if (!playing) {
            playButton.setImageResource(R.drawable.podcast_icon_audio_play);
        } else {
            playButton.setImageResource(R.drawable.podcast_icon_audio_pause);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback pauses when the screen stops and resumes only through the play button.
        pausePlayback();
    }

    /**
     * prepare() is synchronous and blocks the calling thread until the file is ready; on an
     * IOException the partly set up player is released and the field cleared so the next tap tries
     * again.
     */
    private void preparePlayer(String filePath) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        updatePlayIcon(false);
    }

    private void fastForward() {
        if (mediaPlayer == null) {
            return;
        }
        // Clamps to the end: a position of 78,000 ms in an 80,000 ms file gives 83,000, which is
        // cut to 80,000.
        int target = mediaPlayer.getCurrentPosition() + 5000;
        int duration = mediaPlayer.getDuration();
        if (target > duration) {
            target = duration;
        }
        mediaPlayer.seekTo(target);
    }

    private void rewind() {
        if (mediaPlayer == null) {
            return;
        }
        // Clamps to the start: a position of 3,000 ms gives -2,000, which becomes 0.
        int target = mediaPlayer.getCurrentPosition() - 5000;
        if (target < 0) {
            target = 0;
        }
        mediaPlayer.seekTo(target);
    }

    private Handler progressHandler;
    /**
     * Reschedules itself every second even while paused, but updates only during playback. The
     * middle thumb uses the intent duration, so 40,000 ms of 80,000 ms puts it at 50.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int pos = mediaPlayer.getCurrentPosition();
                timeText.setText(TimeUtil.formatHms(pos));
                if (followProgress) {
                    rangeSlider.setMiddleRange((int) (pos * 100.0 / recordDuration));
                }
            }
            progressHandler.postDelayed(this, 1000);
        }
    };

    private void startProgressUpdates() {
        if (mediaPlayer != null && progressHandler == null) {
            progressHandler = new Handler();
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels running FFmpeg work, then drops pending messages and nulls the handler so that
        // late callbacks send nothing, stops the progress runnable and releases the player.
        FFmpegKit.cancel();
        ffmpegHandler.removeCallbacksAndMessages(null);
        ffmpegHandler = null;
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
