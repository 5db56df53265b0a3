// Stand-in for GSYVideoPlayer's Debuger (not served by Maven Central): logs only after enable().
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean debugMode;

    public static void enable() {
        debugMode = true;
    }

    public static void printfLog(String tag, String log) {
        if (debugMode && log != null) {
            Log.i(tag, log);
        }
    }

    public static void printfLog(String log) {
        printfLog(TAG, log);
    }

    public static void printfError(String log) {
        if (debugMode && log != null) {
            Log.e(TAG, log);
        }
    }
}
