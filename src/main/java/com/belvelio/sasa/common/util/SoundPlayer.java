package com.belvelio.sasa.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;

/**
 * Sound player (play audio, vibrate)
 */
public class SoundPlayer {
    /** MediaPlayer used to play the raw audio resources */
    private MediaPlayer player;

    private static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null)
                    instance = new SoundPlayer();
            }
        }
        return instance;
    }

    private SoundPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_RING);
    }

    /**
     * Play audio file
     *
     * @param context Context
     */
    private void playRawSound(Context context, int audioResId) {
        try {
            player.reset();
            player.setDataSource(context, Uri.parse("android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + audioResId));
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.logFormatted(e.toString());
        }
    }

    public void vibrate2(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {500, 500};
        vibrator.vibrate(pattern, -1); // Repeat means the index into pattern at which to repeat, -1 means don't repeat
    }

    /**
     * Play message deletion/clearing alert tone
     *
     * @param context Context
     */
    public void playDeleteTone(Context context) {
        playRawSound(context, R.raw.voice_delete_tone_7);
    }

    public void playConstructionTone(Context context) {
        playRawSound(context, R.raw.voice_construction_tone);
    }

    /**
     * Play message sent alert tone
     *
     * @param context Context
     */
    public void playMessageSentTone(Context context) {
        playRawSound(context, R.raw.message_sent_tone_1);
    }

    /**
     * Play message alert tone
     *
     * @param context Context
     */
    public void playMessageAlertTone(Context context) {
        playRawSound(context, R.raw.in_app_usage_message_alert_7);
    }
}
