/*
 * Static checks for Play services status, installed packages and the system language.
 */
package sun.mappal.navigation;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import sun.mappal.MapSdk;

public class MapUtils {

    public static boolean isGooglePlayAvailable(Context context) {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        boolean googlePlayAvailable =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext())
                        == ConnectionResult.SUCCESS;

        return googlePlayAvailable;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {

        List<String> installedAppinfo = new ArrayList<>();
        // Collects every installed package name and searches the list linearly for an exact match.
        List<PackageInfo> packageinfos = context.getPackageManager().getInstalledPackages(0);

        for (PackageInfo packageInfo : packageinfos) {
            installedAppinfo.add(packageInfo.packageName);
        }
        return installedAppinfo.contains(packageName);
    }

    public static String getSystemLanguage() {
        // Needs MapSdk.init to have set appContext; returns the language of the configuration's
        // primary locale.
        return MapSdk.appContext.getResources().getConfiguration().locale.getLanguage();

    }
}
