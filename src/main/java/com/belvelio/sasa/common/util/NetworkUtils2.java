/*
 * Answers network availability by asking DeviceUtils with the application instance; isConnected,
 * isNetworkConnected and isAvailable are aliases that return the same result.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.base.BaseApplication;

/**
 * Whether the device has a network connection.
 */
public class NetworkUtils2 {

    public static boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable(BaseApplication.getInstance());
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }
}
