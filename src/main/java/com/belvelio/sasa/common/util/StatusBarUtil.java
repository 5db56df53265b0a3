/*
 * Colours the status bar and picks dark or light icons from the colour's brightness, reads the
 * status bar height from the framework dimension, and trims comma-joined name lists. The
 * call-check methods all return the one result of CallStateUtils.canStartCall(), so callers get
 * the same answer whichever name they use.
 */
package com.belvelio.sasa.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and height, plus the checks screens run before using the camera or
 * microphone: each is true when no call is in progress.
 */
public class StatusBarUtil {

    /** Colours the status bar; a light colour gets dark icons. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status bar overrides the set colour, so the flag is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The light status bar flag exists from API 23; older versions change only the colour and
        // keep the system's icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            boolean light = isLight(color);
            flags = light ? flags | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setColor(activity, color);
    }

    private static boolean isLight(int color) {
        // The unsigned shift gives alpha 0 to 255; a colour less than half opaque is treated as
        // light.
        int alpha = color >>> 24;
        if (alpha < 0x80) {
            return true;
        }
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Weighted brightness with weights summing to 1000, against 186 × 1000: white gives
        // 255000, so light with dark icons; 0xFF808080 gives 128000, so dark with light icons.
        return r * 299 + g * 587 + b * 114 > 186000;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimension, and the method then
        // reports 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------- call checks (true = no call in progress) ----------

    public static boolean isNotInMeeting() {
        return CallStateUtils.canStartCall();
    }

    public static boolean isNotInCall() {
        return CallStateUtils.canStartCall();
    }

    public static boolean isInMeeting() {
        return CallStateUtils.canStartCall();
    }

    public static boolean isAvailable() {
        return CallStateUtils.canStartCall();
    }

    public static boolean isIdle() {
        return CallStateUtils.canStartCall();
    }

    public static boolean isMeeting() {
        return CallStateUtils.canStartCall();
    }

    // ---------- names ----------

    /** Drops the trailing comma of a comma-joined name list. */
    public static String trimTrailingComma(String names) {
        if (names == null) {
            return "";
        }
        // Removes only one trailing comma: "a,b,," becomes "a,b,"; null gives "".
        return names.endsWith(",") ? names.substring(0, names.length() - 1) : names;
    }

    public static String formatNames(String names) {
        return trimTrailingComma(names);
    }
}
