package com.belvelio.sasa.common.util;

/**
 * Title and icon of a web link; fetched and cached by LinkPreviewLoader.
 */
public class UrlPreviewUtils {

    public static void fetchPreview(String text, LinkPreviewLoader.LinkPreviewCallback callback) {
        LinkPreviewLoader.loadPreview(text, callback);
    }
}
