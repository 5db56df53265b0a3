package com.belvelio.sasa.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Filters double taps: a click within 500 ms of the previous one is "fast".
 */
public class ClickUtils {

    private static final long INTERVAL_MS = 500L;
    private static long lastClickTime;
    private static int lastViewId;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }

    /** Fast only when the same view was clicked within the interval. */
    public static synchronized boolean isFastClick(View view) {
        int id = view == null ? View.NO_ID : view.getId();
        long now = SystemClock.elapsedRealtime();
        boolean fast = id == lastViewId && now - lastClickTime < INTERVAL_MS;
        lastClickTime = now;
        lastViewId = id;
        return fast;
    }
}
