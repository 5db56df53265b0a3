package com.belvelio.sasa.common.util;

import android.app.Activity;

/**
 * Opens the image picker for one picture; the result comes back with the request code.
 */
public class GalleryUtil {

    public static void openGallery(Activity activity, int requestCode) {
        ImagePickerHelper.pickImagesSimple(activity, requestCode);
    }
}
