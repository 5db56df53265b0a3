package com.belvelio.sasa.common.util;

import android.content.Context;

/**
 * Size and clearing of the app's cache folders; the work is done by CacheUtil.
 */
public class CacheManager {

    public static String getCacheSize(Context context) {
        return CacheHelper.getCacheSize(context);
    }

    public static void clearCache(Context context) {
        CacheHelper.clearAllCache(context);
    }
}
