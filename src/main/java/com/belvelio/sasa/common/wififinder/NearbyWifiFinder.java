/*
 * Finds Wi-Fi spots near the user from a bundled JSON list, and publishes the user's location for
 * other screens. startLocationScan checks the WifiFinderSp settings and the location permission,
 * then posts one location fix on LiveBus under NEAR_WIFI. queryNearbyWifi runs filterWifiList on
 * the worker handler. That method loads entries through loadWifiJson, measures each with
 * calculateDistance, filters them by text and radius, sorts them nearest first and hands them to
 * the callback. One shared instance is reached through initHandlers.
 */
package com.belvelio.sasa.common.wififinder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.friend.BackgroundHandler;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.HybridLocation;
import sun.mappal.navigation.LocationHelper;
import sun.mappal.navigation.NavigationLauncher;

public class NearbyWifiFinder extends BackgroundHandler {

    /**
     * INSTANCE is built when SingletonHolder is first touched, which is the first call here, and
     * JVM class initialization runs that creation once even across threads.
     */
    public static NearbyWifiFinder initHandlers() {
        return NearbyWifiFinder.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NearbyWifiFinder INSTANCE = new NearbyWifiFinder();
    }

    /*
     * 获取到用户的位置信息
     */
    public void startLocationScan(Context context) {
        // Does nothing when the pop-up switch edited in WifiFinderSettingActivity is off.
        if (!WifiFinderSp.getInstance().isAvailablePopUp()) {
            return;
        }
        // Network trigger 0 is the first option of the settings picker; with it, a connected Wi-Fi
        // also stops the scan, while any other value scans on any network.
        if (WifiFinderSp.getInstance().getNetworkSignalWithPopUpTrigger() == 0) {
            if (NetInfoUtil.isWifiConnected(context)) {
                return;
            }
        }
        if (!XXPermissions.isHasPermission(context, Permission.ACCESS_FINE_LOCATION)) {
            // This path casts context to Activity, so a caller lacking the permission must pass an
            // Activity; if permission is denied, nothing is published.
            XXPermissions.with((Activity) context)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            new LocationHelper().requestOnce(NearbyWifiFinder::publishLocation);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                        }
                    });
        } else {
            new LocationHelper().requestOnce(NearbyWifiFinder::publishLocation);
        }
    }

    private static void publishLocation(HybridLocation hybridLocation) {
        LiveBus.get().post(LiveBusKey.NEAR_WIFI, hybridLocation);
    }

    /*
     * 查询附近的wifi列表
     */
    public interface ResultCallback2 {
        void onResult(ArrayList<WifiBean> resultList);
    }

    /**
     * Returns at once. The filtering runs on the handler from BackgroundHandler, so callback is
     * invoked on that thread, not the caller's; distance is in meters, the unit calculateDistance
     * returns.
     */
    public void queryNearbyWifi(HybridLatLng loc, double distance, String wifiText, ResultCallback2 callback) {
        getWorkHandler().post(() -> filterWifiList(loc, wifiText, distance, callback));
    }

    private void filterWifiList(HybridLatLng loc, String wifiText, double distance, ResultCallback2 callback) {
        ArrayList<WifiBean> list = new ArrayList<>();
        JSONArray jsonArray = loadWifiJson();
        // A missing or unreadable file becomes an empty array, so the callback still fires, with
        // an empty list.
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            WifiBean wifiBean = GsonProvider.getGson().fromJson(jsonArray.opt(i).toString(), WifiBean.class);
            // Except when debug mode is off and the log level is DEBUG, entries with ids 1 to 5
            // get fixed coordinates that replace those read from the file; other ids keep theirs.
            if (!BaseApplication.isDebugMode() && AppConfig.logLevel == Log.DEBUG) {
            } else {
                //模拟每个wifi的坐标
                if (wifiBean.getId() == 1) {
                    wifiBean.setLatitude(23.16776);
                    wifiBean.setLongitude(113.457064);
                } else if (wifiBean.getId() == 2) {
                    wifiBean.setLatitude(23.16966);
                    wifiBean.setLongitude(113.458064);
                } else if (wifiBean.getId() == 3) {
                    wifiBean.setLatitude(23.16876);
                    wifiBean.setLongitude(113.457164);
                } else if (wifiBean.getId() == 4) {
                    wifiBean.setLatitude(23.16836);
                    wifiBean.setLongitude(113.457264);
                } else if (wifiBean.getId() == 5) {
                    wifiBean.setLatitude(23.16576);
                    wifiBean.setLongitude(113.457364);
                }
            }
            if (loc != null) {
                double distanceIn = calculateDistance(loc.latitude, loc.longitude, wifiBean.getLatitude(), wifiBean.getLongitude());
                // The distance is cut to whole meters. Without a location it keeps whatever value
                // the bean already held, and that value then drives the sort.
                wifiBean.setDistance(Double.valueOf(distanceIn).intValue());
            }
            // An empty search text passes every entry; otherwise StringUtils2.containsAny decides
            // using the title and address.
            if (StringUtils2.isEmpty(wifiText) || StringUtils2.containsAny(wifiText, wifiBean.getTitle(), wifiBean.getAddress())) {
                if (loc != null) {
                    // Only entries strictly inside the radius are kept: an entry at exactly 500 m
                    // is dropped for distance 500.
                    if (wifiBean.getDistance() < distance) {
                        list.add(wifiBean);
                    }
                } else {
                    list.add(wifiBean);
                }
            }
        }
        Collections.sort(list, NearbyWifiFinder::compareByDistance);
        if (callback != null) {
            callback.onResult(list);
        }
    }

    private static int compareByDistance(WifiBean latLng1, WifiBean latLng2) {
        return latLng1.getDistance() - latLng2.getDistance();
    }

    /**
     * Reads wifilist.txt through FileUtils2 and returns result.locations only when the top-level
     * success flag is true. A false flag, a missing locations array, or any exception (missing
     * file, bad JSON, missing result object) gives null.
     */
    public JSONArray loadWifiJson() {
        try {
            String jsonStr = FileUtils2.readFileToString(BaseApplication.getInstance(), "wifilist.txt");
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.optBoolean("success")) {
                return jsonObject.optJSONObject("result").optJSONArray("locations");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据两点经纬度求距离
     *
     * @param lat1 点1纬度
     * @param lon1 点1经度
     * @param lat2 点2纬度
     * @param lon2 点2经度
     * @return 两点之间预估的距离
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {

        // Haversine formula: a and b are the latitude and longitude differences in radians, and
        // the arc angle is scaled by 6378137 m, the WGS-84 equatorial radius.
        double radLat1 = (lat1 * Math.PI / 180.0);

        double radLat2 = (lat2 * Math.PI / 180.0);

        double a = radLat1 - radLat2;

        double b = (lon1 - lon2) * Math.PI / 180.0;

        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)

                * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

        //地球半径
        distance = distance * 6378137.0;

        // Rounds to four decimals, but the long cast then makes the division integral, so the
        // result is whole meters. For example, 123.45678 becomes 1234568 and then 123. Points
        // 0.001 degrees of latitude apart give about 111.3 m, which is returned as 111.0.
        distance = Math.round(distance * 10000);

        distance = (long) distance / 10000;

        return distance;

    }

    /*
     * 打开地图导航
     */
    public static void openNavigation(Context context, HybridLatLng currentLatLng, HybridLatLng destLatLng) {
        NavigationLauncher.navigate(context, currentLatLng, destLatLng);
    }

}
