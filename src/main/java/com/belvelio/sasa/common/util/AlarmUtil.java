/*
 * Plays a looping alarm sound through one shared MediaPlayer and runs a repeating vibration, with
 * all state held in static fields. startAlarm plays the device's default ringtone, and
 * startResourceAlarm plays a raw resource bundled with the app. Each of them stops and releases
 * any previous player before creating a new one, so at most one player is held at a time.
 * stopAlarm releases the player, clears the alarming flag and cancels vibration. isPlaying reports
 * on whatever player is currently held.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;

import java.io.IOException;

/**
 * 报警器
 *
 */
public class AlarmUtil {

    /**
     * Set by startAlarm and cleared only by stopAlarm. startResourceAlarm neither checks nor sets
     * it.
     */
    static boolean alarming;
    static MediaPlayer player;
    public static boolean muted;
    static Vibrator vibrator;

    public synchronized static void startAlarm(Context context) {

        // A second call before stopAlarm does nothing, even if the earlier sound has since
        // stopped.
        if (alarming) return;
        alarming = true;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        // MediaPlayer.create returns null when the URI cannot be played, for example when no
        // default ringtone is set; the null check below then skips playback.
        player = MediaPlayer.create(context, getDefaultRingtoneUri(context));
        if (player != null) {
            player.stop();
            player.setLooping(true);
            try {
                player.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.start();
        }


    }

    public static void stopAlarm() {
        // Any exception from stopping, releasing or cancelling is printed and swallowed, so
        // callers never see a failure.
        try {
            alarming = false;
            if (player != null) {
                player.stop();
                player.release();
                // Nulling the field makes isPlaying return false and lets the next start create a
                // fresh player.
                player = null;
            }
            if (null != vibrator) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Uri getDefaultRingtoneUri(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }

    public static void startResourceAlarm(Context context){
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        player = MediaPlayer.create(context, getRawResourceUri());
        if (player != null){
            player.setLooping(true);
            try {
                player.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.start();
        }
    }

    private static Uri getRawResourceUri() {
        // Builds an android.resource URI from the application's package name and the numeric
        // resource id.
        int resId = R.raw.av_sasal_call;
        return Uri.parse("android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + resId);
    }

    public static boolean isPlaying(){
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void vibrate(Context context) {
        // The Vibrator service is looked up once and kept, so stopAlarm can cancel the same
        // instance later.
        if (null == vibrator) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (null != vibrator && vibrator.hasVibrator()) {
            // Times are in ms: wait 500, vibrate 1000, wait 500, vibrate 2000. Repeat index 0
            // loops the pattern from the start until cancel is called, which stopAlarm does.
            long[] pattern = {500, 1000, 500, 2000};
            vibrator.vibrate(pattern, 0);
        }
    }
}
