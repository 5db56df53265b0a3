/*
 * Loads an image URL into an ImageView as a circle with Glide, caching all variants on disk. The
 * image is either cropped plainly with CircleCrop or passed through CircleBorderTransformation
 * with a 2dp border in the given color.
 */
package com.fendano.video.circleimage;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import android.graphics.drawable.Drawable;

public class CircleImageLoader {


    public static void display(Context context, String imageUrl, ImageView imageView,boolean showBorder,int borderColor) {
        if (context == null) {
            return;
        }

        // Loading into a destroyed Activity is skipped; isDestroyed exists only from API 17, so
        // older devices load without the check.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!((Activity) context).isDestroyed()) {
                    if (showBorder) {
                        loadWithBorder(context, imageUrl, imageView,borderColor);
                    } else {
                        loadPlain(context, imageUrl, imageView);
                    }
                }
            } else {
                if (showBorder) {
                    loadWithBorder(context, imageUrl, imageView,borderColor);
                } else {
                    loadPlain(context, imageUrl, imageView);
                }
            }
        } else {
            // Non-Activity contexts, such as the application context, load with no lifecycle
            // check.
            if (showBorder) {
                loadWithBorder(context, imageUrl, imageView,borderColor);
            } else {
                loadPlain(context, imageUrl, imageView);
            }
        }
    }




    /**
     * A circle crop with no border; borderColor plays no part on this path.
     */
    private static void loadPlain(Context context, String imageUrl, ImageView imageView) {
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(imageUrl)
                .transform(new CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.into(imageView);
    }

    private static void loadWithBorder(Context context, String imageUrl, ImageView imageView,int colorId) {
       // The border width is fixed at 2dp, and colorId is handed on as the ring's color value.
       RequestBuilder<Drawable> builder = Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleBorderTransformation(context, 2,colorId));

        builder.into(imageView);
    }

}
