/*
 * Identifies the vendor ROM from Build.MANUFACTURER and offers the two helpers the Rom*Permission
 * classes share: reading the overlay app-op by reflection and launching a settings screen with
 * fallbacks. The isRom* tests decide which permission class applies.
 */
package com.belvelio.sasa.chatm.rom;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the device runs, for the pre-API-23 overlay permission checks.
 */
public class RomUtils {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW (hidden constant). */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isRomOne() {
        // Matching is case-insensitive and by substring, so any manufacturer whose lowercased name
        // contains one of these strings matches.
        return manufacturerIs("huawei") || manufacturerIs("honor");
    }

    public static boolean isRomTwo() {
        return manufacturerIs("xiaomi") || manufacturerIs("redmi");
    }

    public static boolean isRomThree() {
        return manufacturerIs("meizu");
    }

    public static boolean isRomFour() {
        return manufacturerIs("qiku") || manufacturerIs("360");
    }

    public static boolean isRomFive() {
        return manufacturerIs("oppo");
    }

    private static boolean manufacturerIs(String name) {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.toLowerCase().contains(name);
    }

    /** Reads the overlay app-op through the hidden AppOpsManager.checkOp; true if it can't be read. */
    static boolean checkOverlayOp(Context context) {
        // AppOpsManager does not exist before KitKat, so on older devices overlays count as
        // allowed without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is hidden, so it is reached by reflection; a missing
            // method, a null manager or a failed invoke all land in the catch.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call Binder.getCallingUid returns this process's own uid, so the
            // app's own op is read.
            Object mode = method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED gives true; ignored, errored and default modes all give false.
            return AppOpsManager.MODE_ALLOWED == (Integer) mode;
        } catch (Exception e) {
            return true;
        }
    }

    /** Starts the first intent a settings screen answers; the app's details screen otherwise. */
    static void startFirst(Context context, Intent... intents) {
        for (Intent intent : intents) {
            // The context may not be an Activity, so each launch needs its own new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The first launch that succeeds ends the method; ActivityNotFoundException or
                // SecurityException moves on to the next intent.
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
        }
        // Reached when no intents were given or every one failed; if the app details screen is
        // missing too, nothing opens.
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        details.setData(android.net.Uri.parse("package:" + context.getPackageName()));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(details);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
