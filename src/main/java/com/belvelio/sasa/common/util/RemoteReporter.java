package com.belvelio.sasa.common.util;

import com.dianping.logan.Logan;

/**
 * Copies log lines into the Logan log files that are uploaded for support; off until enabled.
 */
public class RemoteReporter {

    private static final RemoteReporter instance = new RemoteReporter();
    private volatile boolean enabled;

    public static RemoteReporter getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Writes "tag: message" to the log files while enabled. */
    public static void report(String tag, String message) {
        if (instance.enabled && message != null) {
            Logan.w(tag == null || tag.isEmpty() ? message : tag + ": " + message, 100);
        }
    }
}
