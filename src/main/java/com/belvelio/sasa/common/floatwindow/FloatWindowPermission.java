package com.belvelio.sasa.common.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * "Display over other apps" permission for the floating ball and the floating player. The request
 * opens the system settings page; when the user comes back, the activity's onActivityResult passes
 * the result here and the pending callback runs (the caller checks hasPermission again).
 */
public class FloatWindowPermission {
    private static final int REQUEST_CODE = 0x464c;
    private static Runnable pendingCallback;

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void requestPermission(Context context, Runnable onReturn) {
        if (hasPermission(context)) {
            if (onReturn != null) {
                onReturn.run();
            }
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            pendingCallback = onReturn;
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** To be called from the requesting activity's onActivityResult. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Runnable callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
