/*
 * Reports whether a call comes within 1000 ms of the last call that returned false. The state is
 * static, so all callers share one window.
 */
package com.belvelio.sasa.common.util;

/**
 * 距上次调用不足1秒时返回true
 */
public class ThrottleUtil {
    private static long lastTime;

    public static boolean isRapidCall() {
        long time = System.currentTimeMillis();
        // Only a call that returns false restarts the window: calls at 0, 600 and 1100 ms return
        // false, true, false.
        if ((time - lastTime) >= 1000) {
            lastTime = time;
            return false;
        }
        return true;
    }
}
