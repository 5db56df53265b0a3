package com.belvelio.sasa.chatm.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on the ROM RomUtils.isRomFive() detects before API 23: reads the app-op and opens the vendor's permission screen.
 */
public class RomFivePermission {

    public static boolean checkPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        RomUtils.startFirst(context, intent);
    }
}
