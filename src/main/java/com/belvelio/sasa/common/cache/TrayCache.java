/*
 * Static wrapper around a single Tray preferences store named after the app package. The store is
 * created lazily on first use and shared by every read, write and remove.
 */
package com.belvelio.sasa.common.cache;

import android.content.Context;

public class TrayCache {

    /**
     * volatile, so the double-checked creation in getStorage publishes a fully built store to
     * other threads.
     */
    private static volatile PackagePreferences instance;

    /**
     * Only the first caller's context builds the store; contexts passed on later calls are
     * ignored.
     */
    private static PackagePreferences getStorage(Context context) {
        if (instance == null) {
            synchronized (TrayCache.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two stores.
                if (instance == null) {
                    instance = new PackagePreferences(context);
                }
            }
        }
        return instance;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getStorage(context).put(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        getStorage(context).put(key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        // An absent key reads as false.
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return getStorage(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getStorage(context).getInt(key, defaultValue);
    }

    // Tray preferences module named after the app package, version 1
    private static class PackagePreferences extends net.grandcentrix.tray.TrayPreferences {

        public PackagePreferences(Context context) {
            super(context, context.getPackageName(), 1);
        }
    }

    /** Clears the value: it reads back as the default afterwards. */
    public static void remove(Context context, String key) {
        getStorage(context).remove(key);
    }
}
