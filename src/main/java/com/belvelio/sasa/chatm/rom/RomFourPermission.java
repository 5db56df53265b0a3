package com.belvelio.sasa.chatm.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on the ROM RomUtils.isRomFour() detects before API 23: reads the app-op and opens the vendor's permission screen.
 */
public class RomFourPermission {

    public static boolean checkPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        Intent safe = new Intent();
        safe.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        RomUtils.startFirst(context, intent, safe);
    }
}
