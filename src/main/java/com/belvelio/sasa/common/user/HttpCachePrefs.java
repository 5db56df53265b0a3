/*
 * Caches raw JSON response strings by caller key in the "HttpCache" preferences, along with one
 * timestamp for the country-code cache. A missing entry reads as "", and a missing time reads as
 * 0.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class HttpCachePrefs extends PrefsBase {

    private static HttpCachePrefs instance;


    private HttpCachePrefs(Context context) {
        super(context, "HttpCache");
    }

    public static final HttpCachePrefs getInstance() {
        if (instance == null) {
            synchronized (HttpCachePrefs.class) {
                if (instance == null)
                    instance = new HttpCachePrefs(BaseApplication.getInstance());
            }
        }
        return instance;
    }

    public void setHttpCache(String key, String json) {
        // The prefix is joined straight to the caller key, so "list" becomes "key_http_cachelist".
        putString2("key_http_cache" + key, json);
    }

    public String getHttpCache(String key) {

        return getString("key_http_cache" + key, "");
    }

    public void setCountryCodeCacheTime(long time) {
        putLong2("key_country_code_cache_time", time);
    }

    public long getCountryCodeCacheTime() {

        // A value of 0 means the time was never stored.
        return getLong("key_country_code_cache_time", 0);
    }
}
