/*
 * Recognizes the deep link for the payment SDK entry: a URI whose scheme, host and path match
 * fixed values and whose key query parameter is PaySdk.
 */
package com.belvelio.sasa.common.util;

import android.net.Uri;

public class PaySdkUriUtil {

    /* 校验 scheme、host 与 path 是否为支付SDK入口 */
    private static boolean isPaySdkScheme(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        // Comparisons are exact and case-sensitive, and a missing part fails the check.
        if (scheme == null || !scheme.equals("fendano")) return false;
        if (host == null || !host.equals("com.belvelio.sasa.open")) return false;
        if (path == null || !path.equals("/sdk")) return false;

        return true;
    }

    public static boolean isPaySdkUri(Uri uri) {
        if (!isPaySdkScheme(uri)) return false;
        String value = uri.getQueryParameter("key");
        return (value != null && value.equals("PaySdk"));
    }
}
