package com.belvelio.sasa.common.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether the ringer is on (not silent or vibrate).
 */
public class RingerUtils {

    public static boolean canRing(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
