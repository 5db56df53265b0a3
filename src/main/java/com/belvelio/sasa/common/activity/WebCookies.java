package com.belvelio.sasa.common.activity;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Cookies the in-app web pages read (user id, token, app version ...), stored in the WebView
 * cookie store for the page's url.
 */
public class WebCookies {

    /** Sets one "name=value" cookie for url. */
    public static void setCookie(Context context, String url, String cookie) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(url, cookie);
        manager.flush();
    }

    /** Removes every cookie of the web pages. */
    public static void clearCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }
}
