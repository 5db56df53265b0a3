/*
 * Checks whether the app may draw overlays and, if not, sends the user to a permission screen.
 * Below Android M, both the check and the guidance go to one of five ROM-specific helpers picked
 * by RomUtils, tested in the order two, three, one, four, five. On M and later,
 * Settings.canDrawOverlays is called by reflection and the system overlay settings screen is
 * opened. hasOverlayPermission is the entry point, and getInstance hands out one shared instance.
 */
package com.belvelio.sasa.chatm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.belvelio.sasa.chatm.rom.RomFivePermission;
import com.belvelio.sasa.chatm.rom.RomFourPermission;
import com.belvelio.sasa.chatm.rom.RomOnePermission;
import com.belvelio.sasa.chatm.rom.RomThreePermission;
import com.belvelio.sasa.chatm.rom.RomTwoPermission;
import com.belvelio.sasa.chatm.rom.RomUtils;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @function:悬浮窗权限统一检测
 */
public class OverlayPermissionHelper {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile OverlayPermissionHelper instance;

    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    private boolean checkLegacyOverlay(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.isRomTwo()) {
                return checkLegacyRomTwo(context);
            } else if (RomUtils.isRomThree()) {
                return checkLegacyRomThree(context);
            } else if (RomUtils.isRomOne()) {
                return checkLegacyRomOne(context);
            } else if (RomUtils.isRomFour()) {
                return checkLegacyRomFour(context);
            } else if (RomUtils.isRomFive()) {
                return checkLegacyRomFive(context);
            }
        }

        // Reached on M and later, or below M when no ROM helper matched; in that second case it
        // returns true because the reflective call is skipped.
        return checkCanDrawOverlays(context);
    }

    private boolean checkLegacyRomOne(Context context) {
        return RomOnePermission.checkPermission(context);
    }

    private boolean checkLegacyRomTwo(Context context) {
        return RomTwoPermission.checkPermission(context);
    }

    private boolean checkLegacyRomThree(Context context) {
        return RomThreePermission.checkPermission(context);
    }

    private boolean checkLegacyRomFour(Context context) {
        return RomFourPermission.checkPermission(context);
    }

    private boolean checkLegacyRomFive(Context context) {
        return RomFivePermission.checkPermission(context);
    }

    private boolean checkCanDrawOverlays(Context context) {

        // ROM three keeps its own check on every Android version, ahead of the system call.
        if (RomUtils.isRomThree()) return checkLegacyRomThree(context);

        Method method;
        // Starts as true, so below M, or when the reflective call fails for any reason, the
        // permission counts as granted.
        Boolean canDrawOverlays = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                canDrawOverlays = (Boolean) method.invoke(null, context);
            } catch (Exception ignored) {

            }
        }

        return canDrawOverlays;
    }

    /**
     * 打开设置权限界面
     */
    public static void openOverlaySettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        // context must be an Activity, because the result goes back to it with
        // AppState.overlayPermissionRequestCode. Any other context fails the cast with a
        // ClassCastException, which neither this method nor guideToOverlaySettings catches.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI opens the overlay setting for this app instead of the list of all apps.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, AppState.overlayPermissionRequestCode);

    }

    /**
     * 是否有悬浮窗权限
     */
    public boolean hasOverlayPermission(Context context) {
        // A missing permission also opens the settings or ROM guidance screen, so each call that
        // returns false has a visible side effect.
        if (!checkLegacyOverlay(context)) {
            guideToOverlaySettings(context);
            LogUtils.logFormattedWithTag("tracerPop","----------=onStop()===================");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 跳转到设置界面权限
     */
    private void guideToOverlaySettings(Context context) {
        // Below M with no matching ROM, nothing is opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.isRomTwo()) {
                RomTwoPermission.applyPermission(context);
            } else if (RomUtils.isRomThree()) {
                RomThreePermission.applyPermission(context);
            } else if (RomUtils.isRomOne()) {
                RomOnePermission.applyPermission(context);
            } else if (RomUtils.isRomFour()) {
                RomFourPermission.applyPermission(context);
            } else if (RomUtils.isRomFive()) {
                RomFivePermission.applyPermission(context);
            }
        } else {

            try {
                openOverlaySettings(context);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }
}
