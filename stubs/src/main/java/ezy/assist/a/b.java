// Stand-in for czy1121 SettingsCompat (ezy.assist.compat.SettingsCompat, not served by Maven Central),
// under its obfuscated name: a(ctx) = canDrawOverlays, b(ctx) = manageDrawOverlays.
package ezy.assist.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class b {

    /** Whether the app may draw over other apps. */
    public static boolean a(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user grants drawing over other apps. */
    public static void b(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
