package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Saves a bitmap as a JPEG file; written by ImageUtils2.
 */
public class ImageSaveUtil {

    /** Path of the saved file name.jpg in the folder. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, String dir) {
        return ImageUtils2.saveBitmap(context, bitmap, name, dir);
    }
}
