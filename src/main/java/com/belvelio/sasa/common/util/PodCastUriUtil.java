/*
 * Checks URIs against one fixed scheme, host and /podCast path, then tells two entry kinds apart
 * by the value of the key query parameter, logging every URI it checks.
 */
package com.belvelio.sasa.common.util;

import android.net.Uri;

public class PodCastUriUtil {

    private static boolean isPodCastScheme(Uri uri) {
        LogUtils.logWithTag("PodCastUriUtil",uri.toString());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        if (scheme == null || !scheme.equals("fendano")) return false;
        if (host == null || !host.equals("com.belvelio.sasa.open")) return false;
        if (path == null || !path.equals("/podCast")) return false;

        return true;
    }

    public static boolean isFendanoPodcastUri(Uri uri) {
        if (!isPodCastScheme(uri)) return false;
        String value = uri.getQueryParameter("key");
        return (value != null && value.equals("sasaipodcast"));
    }

    public static boolean isAutoLauncherUri(String cmd) {
        try {
            Uri uri = Uri.parse(cmd);
            // The parameter is read before the scheme check; a string that parses to an opaque URI
            // makes getQueryParameter throw, and the catch turns any such failure into false.
            String value = uri.getQueryParameter("key");
            return (isPodCastScheme(uri) && value != null && value.equals("AutoLauncher"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
