/*
 * Forwards a placeholder-and-error image load for an ImageView straight to ImageLoadHelper,
 * passing every argument unchanged, including the caller's Glide RequestListener for load
 * callbacks.
 */
package com.belvelio.sasa.common.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

/**
 * Image loading with placeholder and error images; loaded by ImageLoadHelper.
 */
public class ImageDisplayUtil {

    public static void loadImageWithPlaceholder(ImageView iv, String url, String safeKey, int placeholderResId,
                                                int errorResId, RequestListener<Drawable> listener) {
        // safeKey is handed on untouched; its use is decided by ImageLoadHelper.
        ImageLoadHelper.loadImageWithPlaceholder(iv, url, safeKey, placeholderResId, errorResId, listener);
    }
}
