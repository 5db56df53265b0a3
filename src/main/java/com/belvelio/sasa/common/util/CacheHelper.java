package com.belvelio.sasa.common.util;

import android.content.Context;

import com.belvelio.sasa.common.CacheUtil;

/**
 * Size and clearing of the app's cache folders; the work is done by CacheUtil.
 */
public class CacheHelper {

    public static String getCacheSize(Context context) {
        try {
            return CacheUtil.getCacheSize(context);
        } catch (Exception e) {
            return CacheUtil.formatSize(0);
        }
    }

    public static void clearAllCache(Context context) {
        CacheUtil.clearCache(context);
    }
}
