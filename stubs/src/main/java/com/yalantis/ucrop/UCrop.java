// Stand-in for the app's fork of uCrop (com.yalantis:ucrop 2.2.0 is served but built on the support
// library and lacks the fork's options): crops the source image to the aspect ratio, centred, with
// Bitmap/Canvas in UCropActivity and returns the output Uri to onActivityResult(REQUEST_CROP).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
    static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropIntent.putExtra(EXTRA_COMPRESSION_FORMAT, options.compressFormat.name());
        cropIntent.putExtra(EXTRA_COMPRESSION_QUALITY, options.compressQuality);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Crop options. Only the compression format and quality change the output; the others set up
     * uCrop's interactive crop screen, which the stand-in has not got.
     */
    public static class Options {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        int compressQuality = 90;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
        }

        public void setCompressionQuality(int quality) {
            compressQuality = quality;
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setShowCropGrid(boolean show) {
        }

        public void setToolbarCancelDrawable(int drawable) {
        }

        public void setToolbarCropDrawable(int drawable) {
        }

        public void setRotateEnabled(boolean enabled) {
        }

        public void setDragFrameEnabled(boolean enabled) {
        }

        public void setScaleEnabled(boolean enabled) {
        }
    }
}
