package com.belvelio.sasa.watch.view.floatUtil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether this app may draw over other apps.
 */
class OverlayPermissionChecker {

    static boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
