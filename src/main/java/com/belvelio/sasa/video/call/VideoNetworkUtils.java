/*
 * Reports network state for video calls: isWifiConnected asks ConnectivityManager whether the
 * Wi-Fi network is connected, and logWifiState uses it to log either a signal-strength band read
 * from WifiManager or a no-connection line.
 */
package com.belvelio.sasa.video.call;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.LogUtils;

public class VideoNetworkUtils {

    public static boolean isWifiConnected() {
        // Uses the application context held by BaseApplication, so callers need not pass a
        // Context.
        return ((ConnectivityManager) BaseApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected();
    }

    public static void logWifiState() {
        if (VideoNetworkUtils.isWifiConnected()) {
            WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // RSSI is in dBm, so values are negative and a larger number means a stronger signal:
            // -65 lands in the second band, -85 in the fourth.
            int rssi = wifiManager.getConnectionInfo().getRssi();
            // Each band includes its lower end. Any value of 0 or above, or below -100, matches no
            // branch and logs nothing.
            if (rssi >= -50 && rssi < 0) {
                // 满格
                LogUtils.logFormattedWithTag("VideoNetWorkUtils", "-最强---checkWifiState-------" + rssi);
            } else if (rssi >= -70 && rssi < -50) {
                // 较强
                LogUtils.logFormattedWithTag("VideoNetWorkUtils", "-较强---checkWifiState-------" + rssi);
            } else if (rssi >= -80 && rssi < -70) {
                // 较弱
                LogUtils.logFormattedWithTag("VideoNetWorkUtils", "-较弱---checkWifiState-------" + rssi);
            } else if (rssi >= -100 && rssi < -80) {
                // 微弱
                LogUtils.logFormattedWithTag("VideoNetWorkUtils", "-微弱---checkWifiState-------" + rssi);
            }
        } else {
            LogUtils.logFormattedWithTag("VideoNetWorkUtils", "-无连接---checkWifiState-------");
        }
    }
}
