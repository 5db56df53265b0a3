/*
 * Loads images into ImageViews with Glide, either straight from a local file or from a remote
 * image server. When the URL is not an existing file, a token is requested from
 * PostFileTokenManager. Its callback builds a GlideUrl carrying size and category query parameters
 * plus token headers, then starts the load. Most public overloads just fill in defaults and funnel
 * into loadImageFull. The emoticon helpers first resize the view to a 100dp height that keeps the
 * sticker's aspect ratio, then pick a loader by sticker type.
 */
package com.belvelio.sasa.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;

import hubert.guide.util.ScreenUtils;

import java.io.File;

public class ImageLoadHelper {
    /**
     * Color resource id used as both placeholder and error drawable whenever a caller gives none.
     */
    public static final int splitLineColor = R.color.color_line_light_split;

    /**
     * Builds the image server request by appending the query parameters to AppConfig.countryCode,
     * with url and safeKey URL-encoded. Without a token, the URL carries no headers.
     */
    private static GlideUrl buildGlideUrl(String url, PostFileTokenBean token, String safeKey, int category, int height, int width, int thumbnail) {
        // Only url and safeKey are encoded; for example, "a b" becomes "a%20b". The integers are
        // appended as-is, so 0 is sent literally for unsized requests.
        String params = "?url=" + Uri.encode(url) + "&height=" + height + "&width=" + width + "&category=" + category + "&articleId=" + Uri.encode(safeKey) + "&thumbnail=" + thumbnail;
        String serverUrl = AppConfig.countryCode + params;
        if (token == null) {
            return new GlideUrl(serverUrl);
        }
        // The header payload is built from the token's own safe key, not from the safeKey
        // argument, which travels only as the articleId query parameter.
        String payload = TokenRequestUtil.buildMobileInfoPayload(token.getSafeKey());
        Headers headers = new LazyHeaders.Builder()
                .addHeader("params", payload)
                .addHeader("token", token.getToken())
                .build();
        return new GlideUrl(serverUrl, headers);
    }

    /**
     * Returns silently on a null view or URL. For local files, isAvatar, withSizeParams, height,
     * width and safeKey have no effect; only placeholders, listener and radius apply. A radius of
     * 0 or less means no rounding.
     */
    public static void loadImageFull(ImageView iv, String url, String safeKey, boolean isAvatar, int height, int width, boolean withSizeParams, int placeholderResId, int errorResId, RequestListener<Drawable> listener, int radius) {
        if (iv == null || url == null) {
            return;
        }

        // A path that exists on disk skips the token round-trip and loads directly.
        File file = new File(url);
        if (file.exists()) {
            RequestOptions options;
            if (radius > 0) {
                RoundedCorners roundTransform = new RoundedCorners(radius);
                // CenterCrop runs before RoundedCorners, so the corners are cut from the already
                // cropped image.
                options = new RequestOptions().transform(new CenterCrop(), roundTransform)
                        .placeholder(placeholderResId).error(errorResId);
            } else {
                options = new RequestOptions().placeholder(placeholderResId).error(errorResId);
            }
            // Glide is bound to the application context, so the request follows the application
            // lifecycle rather than the view's screen.
            Glide.with(BaseApplication.getAppContext())
                    .load(url)
                    .apply(options)
                    .listener(listener)
                    .into(iv);
            return;
        }

        // Remote image: fetch the upload token first, then load through the image server
        PostFileTokenManager.initHandlers().requestToken(token -> loadImageWithToken(
                url,
                safeKey,
                isAvatar,
                withSizeParams,
                height,
                width,
                radius,
                placeholderResId,
                errorResId,
                listener,
                iv,
                token
        ));
    }

    /**
     * withSizeParams is forced true, so the given height and width are sent and thumbnail is 1,
     * even when both are 0.
     */
    public static void loadImageWithSize(ImageView iv, String url, String safeKey, boolean isAvatar, int height, int width) {
        loadImageFull(iv, url, safeKey, isAvatar, height, width, true, splitLineColor, splitLineColor, null, 0);
    }

    public static void loadImageWithRadius(ImageView iv, String url, String safeKey, boolean isAvatar, int radius) {
        loadImageFull(iv, url, safeKey, isAvatar, 0, 0, false, splitLineColor, splitLineColor, null, radius);
    }

    /**
     * A non-empty thumbnail goes through ImageUtils; otherwise the URL takes the token path with
     * no rounding.
     */
    public static void loadImageOrLocal(ImageView iv, String thumbnail, String url, String safeKey) {
        if (!StringUtils2.isEmpty(thumbnail)) {
            ImageUtils.loadImageWithDefault(iv, thumbnail);
        } else {
            loadImageWithRadius(iv, url, safeKey, false, 0);
        }
    }


    /**
     * Runs inside the token callback. Example: loadImageWithSize(iv, u, k, false, 300, 200)
     * arrives here as category=1, height=300, width=200, thumbnail=1. With withSizeParams false,
     * all three size values become 0. An avatar gives category 2.
     */
    private static void loadImageWithToken(String url, String safeKey, boolean isAvatar, boolean withSizeParams, int height, int width, int radius, int placeholderResId, int errorResId, RequestListener<Drawable> listener, ImageView iv, PostFileTokenBean token) {
        GlideUrl glideUrl = buildGlideUrl(
                url,
                token,
                safeKey,
                isAvatar ? 2 : 1,
                withSizeParams ? height : 0,
                withSizeParams ? width : 0,
                withSizeParams ? 1 : 0
        );

        RequestOptions options;
        if (radius > 0) {
            RoundedCorners roundTransform = new RoundedCorners(radius);
            options = new RequestOptions().transform(new CenterCrop(), roundTransform)
                    .placeholder(placeholderResId).error(errorResId);
        } else {
            options = new RequestOptions().placeholder(placeholderResId).error(errorResId);
        }

        Glide.with(BaseApplication.getAppContext())
                .load(glideUrl)
                .apply(options)
                .listener(listener)
                .into(iv);
    }

    // 自定义占位图
    public static void loadImageWithPlaceholder(ImageView iv, String url, String safeKey, int placeholderResId, int errorResId, RequestListener<Drawable> listener) {
        loadImageFull(iv, url, safeKey, false, 0, 0, false, placeholderResId, errorResId, listener, 0);
    }

    public static void loadImageWithSize(ImageView iv, String url, String safeKey, int height, int width) {
        loadImageWithSize(iv, url, safeKey, false, height, width);
    }

    /**
     * The decoded Bitmap goes to customTarget instead of an ImageView. It is requested as category
     * 1 with no size parameters, and the load starts only once the token callback fires.
     */
    public static void loadBitmap(final ImageView iv, String url, String safeKey, final CustomTarget<Bitmap> customTarget) {
        PostFileTokenManager.initHandlers().requestToken(token -> {
            GlideUrl glideUrl = buildGlideUrl(url, token, safeKey, 1, 0, 0, 0);

            RequestOptions options = new RequestOptions().placeholder(splitLineColor).error(splitLineColor);
            Glide.with(BaseApplication.getAppContext())
                    .asBitmap()
                    .load(glideUrl)
                    .apply(options)
                    .into(customTarget);
        });
    }

    public static void loadImagePlaceholder(ImageView iv, String url, String safeKey, int radius) {
        loadImageWithRadius(iv, url, safeKey, false, radius);
    }

    public static void loadAvatar(ImageView iv, String url, String safeKey) {
        loadImageWithSize(iv, url, safeKey, true, 0, 0);
    }

    public static void loadEmoticon(ImageView iv, EmoticonImageBean stickerItem) {
        // "radius" is used here as the target height in pixels. Width scales by aspect ratio with
        // integer division. For example, a 200x100 sticker with radius 300 gives width 600. If
        // either dimension is 0, the view is square.
        int radius = ScreenUtils.dp2px(iv.getContext(), 100);
        int width = stickerItem.getWidth() != 0 && stickerItem.getHeight() != 0
                ? stickerItem.getWidth() * radius / stickerItem.getHeight()
                : radius;

        // This cast requires the view to sit in a LinearLayout; other layout params throw
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lp.width = width;
        lp.height = radius;
        iv.setLayoutParams(lp);

        // Type 1 loads getAzureUrl through ImageUtils when it is non-empty, and otherwise falls
        // back to getUrl through the token path. Every other type loads getUrl through ImageUtils
        // directly.
        if (stickerItem.getType() == 1) {
            loadImageOrLocal(iv, stickerItem.getAzureUrl(), stickerItem.getUrl(), "");
        } else {
            ImageUtils.loadImageWithDefault(iv, stickerItem.getUrl());
        }
    }

    /**
     * Same sizing as loadEmoticon, but works with any parent layout. Only types 1 and 2 load an
     * image; any other type just resizes the view.
     */
    public static void bindEmoticon(ImageView imageView, EmoticonImageBean info) {
        int radius = ScreenUtils.dp2px(imageView.getContext(), 100);
        int width = info.getWidth() != 0 && info.getHeight() != 0
                ? info.getWidth() * radius / info.getHeight()
                : radius;

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = radius;
        imageView.setLayoutParams(lp);

        if (info.getType() == 1) {
            ImageUtils.loadUrlWithListener(imageView, info.getUrl());
        } else if (info.getType() == 2) {
            ImageUtils.loadImageWithDefault(imageView, info.getUrl());
        }
    }

    /** Remote image with the default placeholder, no size parameters. */
    public static void loadImageSimple(ImageView iv, String url, String safeKey) {
        loadImageFull(iv, url, safeKey, false, 0, 0, false, splitLineColor, splitLineColor, null, 0);
    }

    /** Same as loadImageWithPlaceholder without a listener. */
    public static void loadImageWithPlaceholders(ImageView iv, String url, String safeKey, int placeholderResId, int errorResId) {
        loadImageWithPlaceholder(iv, url, safeKey, placeholderResId, errorResId, null);
    }
}
