package com.belvelio.sasa.common.util;

import android.net.Uri;

public class WatchUriUtil {

    private static boolean isWatchUri(Uri uri) {

        LogUtils.logWithTag("WatchUriUtil", uri.toString());
        String scheme = uri.getScheme();
        String authority = uri.getHost();
        String path = uri.getPath();


        return (scheme != null && scheme.equals("fendano") &&
                authority != null && authority.equals("com.belvelio.sasa.open") &&
                path != null && path.equals("/watch"));
    }

    public static boolean isAutoLauncherUri(String urlStr) {
        // Any exception, including one from a null or unparseable string, makes the result false.
        try {
            Uri uri = Uri.parse(urlStr);
            String key = uri.getQueryParameter("key");

            return (isWatchUri(uri) && key != null && key.equals("AutoLauncher"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unlike isAutoLauncherUri, exceptions propagate here, so uri must be non-null.
     */
    public static boolean isFendanoWatchUri(Uri uri) {
        if (!isWatchUri(uri)) {
            return false;
        }
        String key = uri.getQueryParameter("key");

        return (key != null && key.equals("sasaiwatch"));
    }

}
