/*
 * Base for typed settings stores kept in one private SharedPreferences file, whose name the
 * subclass passes to the protected constructor. Each put or remove changes one key through
 * commit(), which writes to disk synchronously on the calling thread. Each get returns the given
 * default when the key is absent.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference base class
 */

public class PrefsBase {
    protected SharedPreferences prefs;

    protected PrefsBase(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected void putString2(String key, String val) {
        prefs.edit().putString(key, val).commit();
    }

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException rather than return the default.
     */
    protected String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    protected void putBoolean2(String key, boolean val) {
        prefs.edit().putBoolean(key, val).commit();
    }

    protected boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    protected void putInt2(String key, int val) {
        prefs.edit().putInt(key, val).commit();
    }

    protected int getInt(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    protected void putFloat2(String key, float val) {
        prefs.edit().putFloat(key, val).commit();
    }

    protected float getFloat(String key, float defaultVal) {
        return prefs.getFloat(key, defaultVal);
    }

    protected void putLong2(String key, long val) {
        prefs.edit().putLong(key, val).commit();
    }

    protected long getLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    protected void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
