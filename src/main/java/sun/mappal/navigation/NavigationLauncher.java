/*
 * Starts navigation to a destination in whichever supported map app is installed. navigate sums
 * bit flags for the installed apps and maps the sum to one app, preferring Google Maps, then AMap,
 * then Baidu Maps. With none installed, it falls back to an AMap web page in mode 1 when the
 * current position is known, and otherwise shows a toast. launchMapApp builds the matching
 * ACTION_VIEW intent and turns any failure into a toast.
 */
package sun.mappal.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sun.mappal.R;

import sun.mappal.MapSdk;
import sun.mappal.models.HybridLatLng;

public class NavigationLauncher {

    public static void navigate(Context context, HybridLatLng currLatLng, HybridLatLng destinatLatLng) {

        switch (getInstalledMapFlags(context)) {
            case 0:
                // The web page needs the start point, so it is used only when a current position
                // is given.
                if (MapSdk.getMode() == 1 && currLatLng != null) {
                    launchMapApp(context, currLatLng, destinatLatLng, 10);
                } else {
                    Toast.makeText(context, context.getString(R.string.ctrl_install_map), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                launchMapApp(context, currLatLng, destinatLatLng, 1);
                break;
            case 2:
                launchMapApp(context, currLatLng, destinatLatLng, 2);
                break;
            // 3 = AMap + Baidu Maps; AMap is chosen.
            case 3:
                launchMapApp(context, currLatLng, destinatLatLng, 1);
                break;
            case 4:
                launchMapApp(context, currLatLng, destinatLatLng, 4);
                break;
            // 5, 6 and 7 all include the Google flag (for example 5 = AMap + Google), so Google
            // Maps wins.
            case 5:
            case 6:
            case 7:
                launchMapApp(context, currLatLng, destinatLatLng, 4);
                break;
            default:
                break;
        }
    }

    // Bit flags of installed apps: 1 AMap, 2 Baidu Maps, 4 Google Maps
    private static int getInstalledMapFlags(Context context) {
        // Each app adds its own bit, giving a sum from 0 to 7 with one value per combination.
        int flag = 0;

        if (MapUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
            flag += 1;
        }
        if (MapUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) {
            flag += 2;
        }
        if (MapUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
            flag += 4;
        }

        return flag;
    }

    /**
     * @param mapType 1 AMap, 2 Baidu Maps, 4 Google Maps, 10 AMap web page
     */
    public static void launchMapApp(Context context, HybridLatLng currLatLng, HybridLatLng destinatLatLng,
                                     int mapType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(Intent.CATEGORY_DEFAULT);
            // Needed to start an activity from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The app targets use only the destination; currLatLng is ignored except for the web
            // page.
            if (mapType == 1) {
                intent.setPackage("com.autonavi.minimap");
                intent.setData(Uri.parse(
                        String.format("amapuri://route/plan/?sourceApplication=demoapp&dlat=%s&dlon=%s&dev=0&t=0",
                                      String.valueOf(destinatLatLng.latitude),
                                      String.valueOf(destinatLatLng.longitude))));
            } else if (mapType == 2) {
                intent.setPackage("com.baidu.BaiduMap");
                intent.setData(Uri.parse(
                        String.format("baidumap://map/direction?destination=%s,%s&coord_type=gcj02",
                                      String.valueOf(destinatLatLng.latitude),
                                      String.valueOf(destinatLatLng.longitude))));
            } else if (mapType == 4) {
                intent.setPackage("com.google.android.apps.maps");
                intent.setData(Uri.parse(
                        String.format("google.navigation:q=%s,%s&mode=%s", String.valueOf(destinatLatLng.latitude),
                                      String.valueOf(destinatLatLng.longitude),
                                      "d")));
            } else if (mapType == 10) {
                // No package is set, so any handler of the web URL may open it, and both points
                // are passed longitude before latitude.
                intent.setData(Uri.parse(
                        String.format("http://uri.amap.com/navigation?from=%s,%s&to=%s,%s",
                                      String.valueOf(currLatLng.longitude),
                                      String.valueOf(currLatLng.latitude),
                                      String.valueOf(destinatLatLng.longitude),
                                      String.valueOf(destinatLatLng.latitude))));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.ctrl_install_map_right), Toast.LENGTH_LONG).show();
        }
    }

}
