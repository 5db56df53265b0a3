package com.belvelio.sasa.common.util;

import android.content.Context;
import android.net.Uri;

/**
 * File path of a picked content URI; resolved by FilePathResolver.
 */
public class UriPathUtils {

    public static String getPath(Context context, Uri uri) {
        return FilePathResolver.getInstance(context).getPath(uri);
    }
}
