/*
 * Sends error messages to the Android log under the "exchange" tag while enabled is true.
 */
package com.belvelio.exchange.sdk.util;

import android.util.Log;

public class LogUtil {
    private static boolean enabled = true;

    public static void logError(String message){
        if(enabled) {
            Log.e("exchange", message);
        }
    }
}
