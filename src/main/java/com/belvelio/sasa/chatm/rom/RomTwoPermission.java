/*
 * Checks and requests overlay permission on the ROM that RomUtils.isRomTwo detects. The check is
 * the shared app-op read; the request builds two permission-editor intents for the same settings
 * package, each carrying the app's package as extra_pkgname.
 */
package com.belvelio.sasa.chatm.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on the ROM RomUtils.isRomTwo() detects before API 23: reads the app-op and opens the vendor's permission screen.
 */
public class RomTwoPermission {

    public static boolean checkPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        Intent older = new Intent("miui.intent.action.APP_PERM_EDITOR");
        older.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        older.putExtra("extra_pkgname", context.getPackageName());
        // startFirst tries them in order, so the second is opened only when the first is missing
        // or refused.
        RomUtils.startFirst(context, intent, older);
    }
}
