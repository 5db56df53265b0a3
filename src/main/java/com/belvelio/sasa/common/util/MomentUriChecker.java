/*
 * Recognizes moment deep links: a URI qualifies only when its scheme, host and path match exact
 * fixed values and its key query parameter equals a fixed value. isMomentUri runs the structural
 * check first and reads the query only if that passes.
 */
package com.belvelio.sasa.common.util;

import android.net.Uri;

public class MomentUriChecker {

    private static boolean isMomentPath(Uri uri) {
        // The URI must be non-null, since toString is called before any check.
        LogUtils.logWithTag("MomentUriUtil", uri.toString());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        // Missing components, as in an opaque URI, yield false instead of an exception.
        if (scheme == null || host == null || path == null) {
            return false;
        }

        // 仅当scheme是"fendano"、host是"deeplink.example"、path是"/moment"时才返回true
        return scheme.equals("fendano")
                && host.equals("deeplink.example")
                && path.equals("/moment");
    }

    /**
     * 检查URI是否是有效的Moment链接：scheme、host、path需匹配，且key参数为"sasaimoment"。
     *
     * @param uri 待检查的URI
     * @return 如果是有效的Moment URI则返回true，否则返回false
     */
    public static boolean isMomentUri(Uri uri) {
        if (!isMomentPath(uri)) {
            return false;
        }
        // 检查key参数
        String shareType = uri.getQueryParameter("key");
        // Case-sensitive match; an absent key returns false.
        return shareType != null && shareType.equals("sasaimoment");
    }
}
