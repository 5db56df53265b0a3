/*
 * Bottom dialog with two sliders. One sets the system music volume, and the other applies a
 * LoudnessEnhancer target gain of 0 to 4000 on the audio session of the GSYVideoManager player.
 * The two are linked through boostEnabled: the first boost drag raises the volume to its maximum.
 * Any volume drop below the maximum, from the slider or from a system volume broadcast, turns
 * boosting off and resets the gain to 0. The volume receiver is registered in onCreate. When the
 * dialog is dismissed, the receiver is unregistered and the enhancer is released.
 */
package com.belvelio.fendano.podcast.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.fendano.podcast.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class PodCastVolumeIncreaseDialog extends Dialog {
    private AudioManager audioManager;

    /**
     * True while a boost is applied. It is set by the boost slider and cleared when the volume
     * falls below the maximum.
     */
    private boolean boostEnabled = false;
    private VolumeChangeReceiver volumeReceiver;
    private SeekBar boostSeekBar;
    private TextView boostPercentText;
    private SeekBar volumeSeekBar;
    private TextView volumePercentText;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * The context the dialog was built with, also used to register and unregister the volume
     * receiver.
     */
    private final Context context;
    /**
     * The top of the music stream's volume range, read once in setupListeners. It is used as the
     * volume slider's max and as the divisor for its percentage.
     */
    private int maxVolume;

    public PodCastVolumeIncreaseDialog(@NonNull Context context) {
        super(context, R.style.AudioDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_volume_increase);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // bindViews must run before setupListeners, which writes to the seek bars and percent
        // texts right away through setVolumeProgress.
        bindViews();
        setupListeners();
        // Registered last, once the views and audioManager exist, because the receiver uses both.
        registerVolumeReceiver();
    }

    private void bindViews() {
        volumeSeekBar = findViewById(R.id.sb_volume);
        boostSeekBar = findViewById(R.id.sb_boost);
        volumePercentText = findViewById(R.id.tv_volume_pct);
        boostPercentText = findViewById(R.id.tv_boost_pct);
    }

    private void setupListeners() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        // The boost range of 0 to 4000 is handed straight to LoudnessEnhancer as its target gain.
        boostSeekBar.setMax(4000);
        setVolumeProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is applied only when the drag ends, not on every progress change.
                int progress = seekBar.getProgress();
                setVolumeProgress(progress);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, AudioManager.FLAG_SHOW_UI);
                // Dropping below the maximum while boosting turns the boost off. The slider goes
                // to 0, and a new enhancer with gain 0 replaces the old one.
                if (progress < maxVolume && boostEnabled) {
                    boostEnabled = false;
                    setBoostProgress(0);
                    applyLoudnessGain(0);
                }
            }
        });
        boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The first boost drag also sets the stream and its slider to the maximum. Later
                // drags only change the gain.
                if (!boostEnabled) {
                    boostEnabled = true;
                    setVolumeProgress(maxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            maxVolume, AudioManager.FLAG_SHOW_UI);
                }
                int progress = seekBar.getProgress();
                setBoostProgress(progress);
                applyLoudnessGain(progress);
            }
        });
        // 监听dialog对象消失事件
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Dismiss is the only point where the volume receiver is unregistered, and it also
            // releases any enhancer.
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 取消广播注册
                context.unregisterReceiver(volumeReceiver);
                releaseLoudness();
            }
        });
    }

    /**
     * 设置音量进度和文本
     *
     * @param progress 进度值 0 - 最大值
     */
    @SuppressLint("SetTextI18n")
    private void setVolumeProgress(int progress) {
        this.volumeSeekBar.setProgress(progress);
        // Integer percentage of maxVolume, rounded down. With a maximum of 15 and progress 7, this
        // shows 46%.
        this.volumePercentText.setText((progress * 100 / maxVolume) + "%");
    }

    /**
     * With the fixed range of 4000, progress 1000 shows as 25%.
     */
    @SuppressLint("SetTextI18n")
    private void setBoostProgress(int progress) {
        // 设置进度
        boostSeekBar.setProgress(progress);
        // 计算百分比
        boostPercentText.setText((progress * 100 / 4000) + "%");
    }

    private void releaseLoudness() {
        if (loudnessEnhancer != null) {
            // setEnabled is called only on API 19 and up, where LoudnessEnhancer exists, while
            // release runs on any level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                loudnessEnhancer.setEnabled(false);
            }
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    /**
     * 使用 LoudnessEnhancer 增强当前播放音频的响度
     *
     * @param progress 目标增益，单位毫分贝（mB）
     */
    private void applyLoudnessGain(int progress) {
        // Each call drops the previous enhancer and builds a new one, so at most one is held at a
        // time.
        releaseLoudness();
        // The session id is read from the current GSYVideoManager media player on every call, so
        // the gain attaches to whichever player is current at that moment.
        int sessionId = GSYVideoManager.instance().getPlayer().getMediaPlayer().getAudioSessionId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
            loudnessEnhancer.setTargetGain(progress);
            loudnessEnhancer.setEnabled(true);
        }
    }

    private void registerVolumeReceiver() {
        // 注册广播
        this.volumeReceiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.context.registerReceiver(volumeReceiver, filter);
    }

    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果音量发生变化则更改seekBar的进度
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前的媒体音量
                setVolumeProgress(currVolume);
                // Same rule as the volume slider: a volume change below the maximum that arrives
                // by broadcast also ends the boost and resets the gain to 0.
                if (currVolume < maxVolume && boostEnabled) {
                    boostEnabled = false;
                    setBoostProgress(0);
                    applyLoudnessGain(0);
                }

            }
        }
    }
}
