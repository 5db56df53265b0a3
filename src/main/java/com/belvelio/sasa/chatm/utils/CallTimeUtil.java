package com.belvelio.sasa.chatm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @function:通话时间工具
 */
public class CallTimeUtil {

    /**
     * An invite older than this is no longer rung.
     */
    private static final long RING_WINDOW_MS = 60 * 1000L;

    /**
     * Whether a call that began at beginTime (seconds or milliseconds since the epoch) is still
     * within the ringing window.
     */
    public static boolean isRecent(long beginTime) {
        long beginMillis = beginTime < 100000000000L ? beginTime * 1000L : beginTime;
        long age = System.currentTimeMillis() - beginMillis;
        return age >= -RING_WINDOW_MS && age <= RING_WINDOW_MS;
    }

    /**
     * The call-log time of now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
