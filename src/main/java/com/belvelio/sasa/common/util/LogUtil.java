/*
 * Thin static entry points for debug logging that forward to LogUtils: the one-argument form uses
 * logMessage, the tagged forms use logWithTag, and logFormattedWithTag keeps its own call.
 */
package com.belvelio.sasa.common.util;

/**
 * Debug logging; written through LogUtils.
 */
public class LogUtil {

    public static void debug(String message) {
        LogUtils.logMessage(message);
    }

    public static void debug(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }

    /**
     * d, debug(tag, message) and debugWithTag are interchangeable; all three end in the same
     * LogUtils.logWithTag call.
     */
    public static void d(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }

    public static void debugWithTag(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }

    public static void logFormattedWithTag(String tag, String message) {
        LogUtils.logFormattedWithTag(tag, message);
    }
}
