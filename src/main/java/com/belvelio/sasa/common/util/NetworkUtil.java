package com.belvelio.sasa.common.util;

/**
 * Whether the device has a network connection.
 */
public class NetworkUtil {

    public static boolean isAvailable() {
        return NetworkUtils2.isNetworkAvailable();
    }
}
