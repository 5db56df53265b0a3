package com.belvelio.sasa.common.activity;

import android.content.Context;

/**
 * The web page cookies (see WebCookies), as the watch web interface calls them.
 */
public class CookieUtils extends WebCookies {

    public static void set(Context context, String url, String cookie) {
        setCookie(context, url, cookie);
    }

    public static void clear(Context context) {
        clearCookies(context);
    }
}
