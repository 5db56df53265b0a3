// Stand-in for Matisse's PhotoMetadataUtils under its obfuscated name internal.a.d.
package com.zhihu.matisse.internal.a;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.InputStream;

public class d {

    /** The image's width and height in pixels, (0, 0) when it can't be read. */
    public static Point a(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return new Point(0, 0);
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** Bytes to megabytes. */
    public static float a(long sizeInBytes) {
        return sizeInBytes / 1024f / 1024f;
    }
}
