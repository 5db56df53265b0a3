/*
 * Turns connectivity broadcasts into LiveBus events on the key "net_change_broadcast". It posts 1
 * when the active network is WiFi and 0 for any other connected type. A missing or unavailable
 * network only logs and posts nothing, so listeners get no event on disconnect.
 */
package com.belvelio.sasa.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;

public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果相等的话就说明网络状态发生了变化
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no network is active, and the check below sends that case to the
            // disconnected branch.
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            try {
                if (netInfo != null && netInfo.isAvailable()) {

                    // Any type that is not WiFi, such as mobile or ethernet, takes the else branch
                    // and posts 0.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        LogUtils.logFormattedWithTag("NetChangeReceiver", "--WiFi网络--");
                        //1--WiFi网络
                        LiveBus.getInstance().post("net_change_broadcast", 1);
                    } else {
                        //0--3g网络
                        LiveBus.getInstance().post("net_change_broadcast", 0);
                        LogUtils.logFormattedWithTag("NetChangeReceiver", "--3g网络--");
                    }

                } else {
                    ///////网络断开了
                    LogUtils.logFormattedWithTag("NetChangeReceiver", "--网络断开--");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
