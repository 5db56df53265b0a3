package com.belvelio.sasa.chatm.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on the ROM RomUtils.isRomThree() detects before API 23: reads the app-op and opens the vendor's permission screen.
 */
public class RomThreePermission {

    public static boolean checkPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        RomUtils.startFirst(context, intent);
    }
}
