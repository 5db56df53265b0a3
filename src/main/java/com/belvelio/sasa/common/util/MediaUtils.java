package com.belvelio.sasa.common.util;

/**
 * Media durations; read by MediaUtil.
 */
public class MediaUtils {

    /** Duration in milliseconds; 0 when unreadable. */
    public static int getDuration(String path) {
        return MediaUtil.getDuration(path);
    }
}
