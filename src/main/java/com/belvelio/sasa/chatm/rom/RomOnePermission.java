package com.belvelio.sasa.chatm.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on the ROM RomUtils.isRomOne() detects before API 23: reads the app-op and opens the vendor's permission screen.
 */
public class RomOnePermission {

    public static boolean checkPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        Intent fallback = new Intent();
        fallback.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
        RomUtils.startFirst(context, intent, fallback);
    }
}
