// Stand-in for Matisse's ImageEngine under its obfuscated name a.a (a_2 after decompiling):
// a/b(context, size, Drawable placeholder, view, uri) = loadThumbnail/loadGifThumbnail,
// a/b(context, resizeX, resizeY, view, uri) = loadImage/loadGifImage.
package com.zhihu.matisse.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface a_2 {
    void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
