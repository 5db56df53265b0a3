/*
 * Runs a screen that plays a recorded voice file and edits it: it denoises the file with FFmpeg,
 * mixes in a chosen background track, and hands cutting and merging to other screens. launch
 * passes the path and duration as extras, which initView reads before wiring the buttons and
 * preparing a paused player. Cut, merge and background-music results come back as LiveBus events;
 * each replaces the working path or the background track and refreshes the display. FFmpegKit runs
 * asynchronously, and its callbacks reach the UI only through postResult and messageHandler. A
 * finished edit is posted as "podcast_select_audio_edit_success" with the resulting path, and the
 * screen then closes.
 */
package com.belvelio.fendano.podcast.profile.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.file.FileUtil2;
import com.belvelio.fendano.podcast.profile.audiofile.PodCastAudioListActivity;
import com.belvelio.fendano.podcast.view.AudioTimeLinearLayout;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;

public class PodCastAudioEditMainActivity extends BasePodCastActivity<PodCastCreatePublishViewModel> {
    private Button denoiseButton;
    private ConstraintLayout bgmRootLayout;
    private TextView fileNameText;
    private TextView bgmTimeText;
    private TextView timeText;
    private SeekBar seekBar;
    private SeekBar bgmSeekBar;
    private TextView volumeText;
    private AudioTimeLinearLayout audioTimeLayout;
    private MediaPlayer mediaPlayer;
    /**
     * Path the MediaPlayer was last loaded with; preparePlayer compares the requested path against
     * it to decide whether to reload.
     */
    private String playingPath;
    /**
     * Created once by startProgressUpdates, so a null value means the one-second progress loop is
     * not running; onDestroy clears it back to null.
     */
    private Handler progressHandler;
    /**
     * Working audio path, used as the input for denoise, mix, cut, merge and playback; cut, merge
     * and a successful denoise each replace it.
     */
    private String voiceRecorderPath;

    /**
     * Output of the latest mix; message 1 checks its duration to decide whether the mix worked.
     */
    private String mixPath;
    /**
     * Duration shown in the time layout and time text; it comes from the intent, or from
     * MediaUtil.getDuration after a cut or merge.
     */
    private long recordTime;
    /**
     * Empty or null means no background track is chosen, which is how the title bar's right action
     * decides between mixing and returning the path as is.
     */
    private String bgmPath;
    private long bgmDuration;
    private ImageButton playButton;
    /**
     * Assigned before the FFmpeg run starts, so a second denoise tap returns early once this file
     * exists.
     */
    private String denoisedPath;
    /**
     * Background volume percentage taken from bgmSeekBar; it starts at 50 and is only read when
     * mixAudio builds the weights.
     */
    private int bgmVolume = 50;
    private String outputDir;


    /**
     * The extra keys written here must match the ones initView reads.
     */
    public static void launch(Context context, String audioPath, long duration) {
        Intent intent = new Intent(context, PodCastAudioEditMainActivity.class);
        intent.putExtra("voiceRecorderPath", audioPath);
        intent.putExtra("recordTime", duration);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_edit_main;
    }

    @Override
    public void initView() {
        File outputFile = FileUtils2.getAudioDir();
        outputDir = outputFile.getPath();

        voiceRecorderPath = getIntent().getStringExtra("voiceRecorderPath");
        // Defaults to 0 when the extra is missing, so the time text and time layout show zero.
        recordTime = getIntent().getLongExtra("recordTime", 0);
        findViewById(R.id.btn_cut).setOnClickListener(this);
        denoiseButton = findViewById(R.id.btn_audio_denoise);
        denoiseButton.setOnClickListener(this);
        findViewById(R.id.btn_mix).setOnClickListener(this);
        findViewById(R.id.btn_merge).setOnClickListener(this);
        findViewById(R.id.btn_bgm_rest).setOnClickListener(this);
        findViewById(R.id.btn_bgm_del).setOnClickListener(this);
        findViewById(R.id.btn_five_last).setOnClickListener(this);
        findViewById(R.id.btn_five_next).setOnClickListener(this);

        bgmSeekBar = findViewById(R.id.seek_bar_bgm);
        volumeText = findViewById(R.id.tv_volume);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        bgmRootLayout = findViewById(R.id.cl_bgm_root);
        fileNameText = findViewById(R.id.tv_file_name);
        bgmTimeText = findViewById(R.id.tv_bgm_time);
        seekBar = findViewById(R.id.seek_bar);
        audioTimeLayout = findViewById(R.id.audioTimeLinearLayout);
        timeText = findViewById(R.id.tv_time);
        // Must stay after the view lookups above, because refreshDisplay uses timeText, seekBar,
        // audioTimeLayout and playButton through togglePlayback.
        refreshDisplay();
        // 先判断有没有权限
        requestStoragePermission();

        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("");
        // onClick matches the right text by the id titleRightTv and runs either the mix or the
        // direct return.
        titleBar.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(this);
        titleBar.setBottomLineVisibility(View.GONE);
        titleBar.setDarkStyle();
        // 标题栏背景颜色
        titleBar.contentLayout.setBackgroundColor(getResources().getColor(R.color.bg_black_audio));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the touch is released; startProgressUpdates sets the bar's max
                // to the player duration, so progress is already in milliseconds.
                if (mediaPlayer != null) {
                    int progress = seekBar.getProgress();
                    mediaPlayer.seekTo(progress);
                }
            }
        });
        bgmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.logWithTag("PodCastAudioEditMainActivity", "bgm progress:" + progress);
                // Only stores the value; nothing is remixed until the user confirms with the title
                // bar action.
                bgmVolume = progress;
                volumeText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.belvelio.sasa.common.util.StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent));
        com.jaeger.library.StatusBarUtil.setDarkMode(activity);
    }


    /**
     * togglePlayback loads the current path and starts or pauses it, and pausePlayback then stops
     * it if it is running. The player always ends up loaded, paused and showing the play icon,
     * with the progress loop started.
     */
    private void refreshDisplay() {
        audioTimeLayout.setAudioDuration(recordTime);
        timeText.setText(TimeUtil.formatHms(recordTime));
        seekBar.setProgress(0);
        togglePlayback();
        pausePlayback();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.btn_cut) {
            PodCastAudioEditCutActivity.start(mContext, voiceRecorderPath, recordTime);
        } else if (id == R.id.btn_audio_denoise) {
            // Keeps repeated taps from queuing another FFmpeg run once a denoised file exists.
            if (denoisedPath != null && FileUtil2.fileExists(denoisedPath)) {
                return;
            }
            // 降噪
            denoisedPath = outputDir + File.separator + TimeUtil.serverSeconds() + "denoise.mp3";
            if (FileUtil2.fileExists(denoisedPath)) {
                FileUtil2.deleteFile(denoisedPath);
            }
            // Runs FFmpeg's afftdn filter, an FFT-based noise reducer, on the working file; only
            // the input path is passed through quotePath.
            String executeCommand = String.format("-i %s -af afftdn %s", StringUtils2.quotePath(this.voiceRecorderPath), denoisedPath);
            executeDenoiseCommand(executeCommand);
        } else if (id == R.id.btn_mix || id == R.id.btn_bgm_rest) {
            // 背景音乐
            PodCastAudioListActivity.start(mContext, 1);
        } else if (id == R.id.btn_merge) {
            PodCastAudioEditMergeActivity.start(mContext, voiceRecorderPath, recordTime);
        } else if (id == R.id.btn_play) {
            togglePlayback();
        } else if (id == R.id.btn_bgm_del) {
            removeBgm();
        } else if (id == R.id.titleRightTv) {
            // A background track triggers a mix whose result is posted later from message 1;
            // without one, the current working path is returned directly.
            if (StringUtils2.isNotEmpty(bgmPath)) {
                mixAudio();
            }else{
                //没有变更，不需要Mix,直接返回
                LiveBus.get().post("podcast_select_audio_edit_success", this.voiceRecorderPath);
                finish();
            }
        }else if (id == R.id.btn_five_next) {
            // Both seek buttons move by five seconds and clamp at the ends of the track.
            seekForward();
        }else if (id == R.id.btn_five_last) {
            seekBackward();
        }
    }

    private void mixAudio() {
        // 混音
        if (!FileUtil2.fileExists(bgmPath)) {
            return;
        }
        // calculate output path
        String extension = FileUtil2.getFileExtension(voiceRecorderPath);
        // The extension is only required to be non-empty; the output is always written as WAV.
        if (extension == null || extension.isEmpty()) {
            return;
        }
        mixPath = outputDir + File.separator + "mix" + TimeUtil.serverSeconds() + ".wav";
        if (FileUtil2.fileExists(mixPath)) {
            FileUtil2.deleteFile(mixPath);
        }
        // Integer division turns the percentage into a weight: 50 becomes "5", giving weights "10
        // 5" (voice 10, music 5), and 37 becomes 3. Any value below 10 gives the music a weight of
        // 0.
        String volume = bgmVolume / 10 + "";
        String weightBg = "\"10 " + volume + "\"";
        // duration=first ends the mix with the voice input, and dropout_transition=2 sets a
        // two-second volume renormalization when the shorter music input ends.
        String executeCommand2 = String.format("-i %s -i %s -filter_complex amix=inputs=2:duration=first:dropout_transition=2:weights=%s -strict -2 -f wav %s", StringUtils2.quotePath(voiceRecorderPath), StringUtils2.quotePath(bgmPath), weightBg, mixPath).trim();
        executeMixCommand(executeCommand2);
    }


    /**
     * FFmpegKit callbacks arrive off the main thread. This handler is created with the activity,
     * so dialogs, toasts and views are touched only on its looper. what codes: 0 mix progress, 1
     * mix ended, 2 denoise progress, 3 denoise done, 4 denoise failed.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                // Each statistics update shows the mixing dialog, so it appears once FFmpeg
                // reports progress.
                Statistics argument = msg.obj != null?(Statistics)msg.obj:null;
                if(argument == null) return;
                DialogHelper.showLoading(mContext, StringUtils2.getString(R.string.podcast_txt_audio_mixing));
            }else if(msg.what == 1){
                // Message 1 arrives however the session ended, so success is judged by the output
                // having a positive duration; a non-positive duration deletes the file and shows
                // the error toast.
                if(MediaUtil.getDuration(mixPath) <=0){
                    DialogHelper.hideLoading();
                    FileUtil2.deleteFile(mixPath);//删除
                    ToastUtil.show(StringUtils2.getString(R.string.podcast_txt_audio_mix_error));
                    return;
                }
                //合并成功了
                DialogHelper.hideLoading();
                ToastUtil.show(StringUtils2.getString(R.string.podcast_txt_audio_mix_successfully));
                // Sends the mixed file as the edit result and closes the screen.
                LiveBus.get().post("podcast_select_audio_edit_success", mixPath);
                finish();
            }else if(msg.what == 2){
                Statistics argument = msg.obj != null?(Statistics)msg.obj:null;
                if(argument == null) return;
                DialogHelper.showLoading(mContext, StringUtils2.getString(R.string.podcast_txt_audio_noise_reduction));
            }else if(msg.what == 3){
                DialogHelper.hideLoading();
                ToastUtil.show(StringUtils2.getString(R.string.podcast_txt_audio_noise_reduction_success));
                Drawable drawable = getResources().getDrawable(R.drawable.podcast_icon_audio_reduce_success);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                denoiseButton.setCompoundDrawables(null, drawable, null, null);
                // Later mix, cut, merge and playback use the denoised file; preparePlayer reloads
                // because this path differs from playingPath.
                voiceRecorderPath = denoisedPath;
            }else if(msg.what == 4){
                DialogHelper.hideLoading();
                ToastUtil.show(StringUtils2.getString(R.string.podcast_txt_audio_noise_reduction_failed));
            }

        }
    };

    private void executeMixCommand(String cmd){
        FFmpegKit.executeAsync(
                cmd,
                new ExecuteCallback() {
                    public void apply(Session session1) {
                        SessionState state = session1.getState();
                        ReturnCode returnCode = session1.getReturnCode();
                        // Sends message 1 for every ending, success or failure, leaving the check
                        // to message 1.
                        postResult(1, null);
                        Log.d("ffmpeg-kit", String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session1.getFailStackTrace()));
                    }
                },
                new LogCallback() {
                    public void apply(com.arthenica.ffmpegkit.Log log2) {
                        Log.d("ffmpeg-kit", log2.toString());
                    }
                },
                new StatisticsCallback() {
                    public void apply(Statistics statistics) {
                        // Each statistics update is sent as message 0 with the Statistics object,
                        // which message 0 needs to be non-null.
                        postResult(0, statistics);
                    }
                }
        );
    }

    /**
     * Message 3 is sent when the session ends with return code 0, message 4 when it fails.
     */
    private void executeDenoiseCommand(String cmd){
        FFmpegKit.executeAsync(
                cmd,
                new ExecuteCallback() {
                    public void apply(Session session1) {
                        SessionState state = session1.getState();
                        ReturnCode returnCode = session1.getReturnCode();
                        // Counts as success only when the state is COMPLETED and the return code
                        // is a success code; any other ending sends message 4.
                        postResult(state == SessionState.COMPLETED && ReturnCode.isSuccess(returnCode) ? 3 : 4, null);
                        Log.d("ffmpeg-kit", String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session1.getFailStackTrace()));
                    }
                },
                new LogCallback() {
                    public void apply(com.arthenica.ffmpegkit.Log log2) {
                        Log.d("ffmpeg-kit", log2.toString());
                    }
                },
                new StatisticsCallback() {
                    public void apply(Statistics statistics) {
                        postResult(2, statistics);
                    }
                }
        );
    }

    /**
     * Called from FFmpegKit's threads; once onDestroy has set messageHandler to null, late
     * callbacks are dropped instead of touching a destroyed screen.
     */
    private void postResult(int what, Object obj) {
        Handler handler = messageHandler;
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private void requestStoragePermission() {
        XXPermissions.isHasPermission(BaseApplication.b(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The observers are bound to this activity's lifecycle, so events are delivered only while
        // it is active.
        LiveBus.get().with("podcast_select_audio_merge_success", String.class).observe(this,(String url) -> {
            //合并成功
            onMergeFinished(url);
        });
        LiveBus.get().with("podcast_select_audio_cut_success", String.class).observe(this, (String url) -> {
            onCutFinished(url);
        });
        LiveBus.get().with("podcast_select_audio_bgm", String.class).observe(this, (String url) -> {
            onBgmSelected(url);
        });
    }

    /**
     * Replaces the working file with the merged output, reads its duration and rebuilds the
     * display; empty results are ignored.
     */
    private void onMergeFinished(String url){
        if (StringUtils2.isNotEmpty(url)) {
            this.voiceRecorderPath = url;
            this.recordTime = MediaUtil.getDuration(voiceRecorderPath);
            refreshDisplay();
        }
    }

    /**
     * Handled the same way as a merge result: the cut file becomes the working file and its
     * duration is read again.
     */
    private void onCutFinished(String url){
        if (StringUtils2.isNotEmpty(url)) {
            this.voiceRecorderPath = url;
            this.recordTime = MediaUtil.getDuration(voiceRecorderPath);
            refreshDisplay();
        }
    }

    private void onBgmSelected(String url){
        if (StringUtils2.isNotEmpty(url)) {
            showBgm(url);
        }
    }

    /**
     * Converts the duration from milliseconds to whole seconds for display, so 185400 ms shows as
     * 185 seconds; the local int shadows the long field.
     */
    private void showBgm(String url) {
        this.bgmRootLayout.setVisibility(View.VISIBLE);
        this.bgmPath = url;
        this.bgmDuration = MediaUtil.getDuration(bgmPath);
        int bgmDuration = (int) (this.bgmDuration / 1000L);
        this.fileNameText.setText(FileUtil2.getFileName(bgmPath));
        this.bgmTimeText.setText(TimeUtil.formatMinSecInt(bgmDuration));
    }

    /**
     * The empty string makes isNotEmpty false, so the next confirm returns the voice file without
     * mixing.
     */
    private void removeBgm() {
        this.bgmRootLayout.setVisibility(View.GONE);
        this.bgmPath = "";
        this.bgmDuration = 0L;
    }

    /**
     * playingPath is updated only after preparePlayer has compared the new path against the old
     * one; assigning it first would skip the reload.
     */
    private void togglePlayback() {
        preparePlayer(voiceRecorderPath);
        playingPath = voiceRecorderPath;
        if (!mediaPlayer.isPlaying()) {
            updatePlayIcon(true);
            mediaPlayer.start();
        } else {
            updatePlayIcon(false);
            mediaPlayer.pause();
        }
        startProgressUpdates();
    }

    /**
     * Pauses only a player that exists and is playing, so it is a no-op before playback starts or
     * after completion.
     */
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

    /**
     * Stops audio when the screen is no longer visible; the progress loop keeps running but
     * changes nothing while the player is paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * The first call creates and prepares the player; later calls reload only when the path has
     * changed, and otherwise keep the current position. An IOException is only printed.
     */
    private void preparePlayer(String path) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                // Both completion listeners only switch the button back to the play icon.
                mediaPlayer.setOnCompletionListener((mediaPlayer) -> {
                    onPlayerCompletion(mediaPlayer);
                });
            } else if (!TextUtils.equals(path, playingPath)) {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
               mediaPlayer.setOnCompletionListener((mediaPlayer) -> {
                   onPlayerCompletionReset(mediaPlayer);
               });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPlayerCompletion(MediaPlayer mMediaPlayer){
        updatePlayIcon(false);
    }

    private void onPlayerCompletionReset(MediaPlayer mMediaPlayer){
        updatePlayIcon(false);
    }


    /**
     * Example: at 58000 ms of a 60000 ms track, 63000 is clamped to 60000.
     */
    private void seekForward() {
        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        int seekTo = currentPosition + (5 * 1000);
        if (seekTo>duration){
            seekTo = duration;
        }
        mediaPlayer.seekTo(seekTo);
    }
    /**
     * Example: at 3000 ms, 3000 - 5000 = -2000 is clamped to 0.
     */
    private void seekBackward() {
        int currentPosition = mediaPlayer.getCurrentPosition();
        int seekTo = currentPosition - (5 * 1000);
        if (seekTo<0){
            seekTo = 0;
        }
        mediaPlayer.seekTo(seekTo);
    }

    /**
     * Reposts itself every second without a condition, updating the time text and bar only while
     * the player is playing; it stops only when onDestroy removes the handler's callbacks.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                timeText.setText(TimeUtil.formatHms(currentPosition));
                seekBar.setProgress(currentPosition);
            }
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The max is set in milliseconds on every call, so seek-bar progress maps directly to player
     * positions. The handler is created only once, so repeated toggles don't stack progress loops.
     */
    private void startProgressUpdates() {
        seekBar.setMax(mediaPlayer.getDuration());
        if (mediaPlayer != null && progressHandler == null) {
            progressHandler = new Handler();
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every running FFmpeg session before the handlers are cleared, so postResult has
        // nothing left to deliver to this activity.
        FFmpegKit.cancel();
        if(progressHandler!=null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if(messageHandler!=null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
