// Stand-in for Tray (net.grandcentrix.tray, not served by Maven Central): TrayPreferences, a named
// preference module. As in Tray, values are kept as text (here in SharedPreferences), so a number
// stored with one type reads back with another. put(key, boolean) / put(key, long) store;
// getBoolean(key, default) / getInt(key, default) read with a default.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class TrayPreferences {

    private final SharedPreferences preferences;

    /** @param version the module's data version; this stand-in has no migrations to run */
    public TrayPreferences(Context context, String module, int version) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("tray_" + module, Context.MODE_MULTI_PROCESS);
    }

    public void put(String key, boolean value) {
        preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    public void put(String key, long value) {
        preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = preferences.getString(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** remove: the key reads back as its default afterwards. */
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
