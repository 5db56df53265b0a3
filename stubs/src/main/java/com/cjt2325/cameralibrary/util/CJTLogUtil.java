// Stand-in for the cameralibrary fork's util.CJTLogUtil (not served): debug log under the "CJT" tag.
package com.cjt2325.cameralibrary.util;

import android.util.Log;

public class CJTLogUtil {
    private static final String TAG = "CJT";

    public static void i(String msg) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.i(TAG, msg);
        }
    }
}
