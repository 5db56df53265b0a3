package com.belvelio.sasa.common.util;

import android.widget.ImageView;

/**
 * Image, avatar and chat background loading; done by ImageUtils.
 */
public class ImageLoadUtil {

    public static void loadImage(ImageView imageView, String url) {
        ImageUtils.loadImage(imageView, url);
    }

    public static void loadImageWithDefault(ImageView imageView, String url) {
        ImageUtils.loadImageWithDefault(imageView, url);
    }

    public static void loadAvatar(ImageView imageView, String userId, String imageUrl) {
        ImageUtils.loadAvatar(imageView, userId, imageUrl);
    }

    /** Group avatar built from the members' images (JSON list). */
    public static void loadGroupImage(ImageView imageView, String groupImages) {
        ImageUtils.loadGroupAvatar(imageView, groupImages);
    }

    public static void saveChatBackground(String path, String chatId, int bgType) {
        ImageUtils.saveChatBackground(path, chatId, bgType);
    }
}
