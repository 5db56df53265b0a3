package com.belvelio.sasa.common.util;

import android.util.Patterns;

/**
 * Finds web links in text.
 */
public class UrlUtils {

    public static boolean containsLink(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }
}
