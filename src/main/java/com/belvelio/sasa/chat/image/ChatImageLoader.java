/*
 * Supplies the chat UI library's image loading for avatars, picture messages and video thumbnails,
 * all through Glide. Picture messages are fetched as full bitmaps and then resized so the bubble
 * keeps the image's shape within bounds of 60 to 200 dp per side. The constructor converts those
 * bounds to pixels once. The activity given to the constructor serves both as Glide's context and
 * as the source of resources for local avatars.
 */
package com.belvelio.sasa.chat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jiguang.imui.commons.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.util.LogUtils;

public class ChatImageLoader implements ImageLoader {

    float density = 0;

    private BaseActivity activity;
    float minWidth;
    float maxWidth;
    float minHeight;
    float maxHeight;

    private Context context;


    /**
     * 加载头像，以 R.drawable 开头时从本地资源加载
     */
    @Override
    public void loadAvatarImage(ImageView imageView, String string) {
        // A value such as R.drawable.avatar_x is treated as a local resource: the prefix is
        // stripped and the rest is looked up as a drawable name in this package. Any other value
        // is loaded by Glide, with the default head icon as placeholder.
        if(string.contains("R.drawable")){
            imageView.setImageResource(activity.getResources().getIdentifier(string.replace("R.drawable.","") , "drawable", activity.getPackageName()));
        }else{
            Glide.with(context)
                    .load(string)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.aurora_headicon_default))
                    .into(imageView);
        }

    }

    /**
     * 加载图片，并按最大、最小宽高做缩放适配
     */
    @Override
    public void loadImage(final ImageView imageView, String string) {
        // dontTransform keeps Glide from cropping or scaling, so the sizing below works on the
        // bitmap's own width and height.
        RequestOptions options = new RequestOptions().dontTransform().placeholder(R.drawable.aurora_picture_not_found);
        Glide.with(context).asBitmap().load(string).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,@Nullable Transition<? super Bitmap> transition) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                LogUtils.logMessage("Image width " + imageWidth + " height: " + imageHeight);
                float width, height;
                // Wider images are sized by width; all others, squares included, are sized by
                // height. Example at density 2 (bounds 120 to 400 px): a 1000x500 image is over
                // 400 wide, so width becomes 400 and height 400/1000*500 = 200, which is above the
                // 120 minimum.
                if (imageWidth > imageHeight) {
                    //宽度大于高度，此时以宽度为标准，来计算高度
                    width = imageWidth;
                    if (width > maxWidth) {
                        //如果是超出了最大宽度，以最大宽度为准
                        width = maxWidth;
                        height = (maxWidth / imageWidth) * imageHeight;
                        if (height < minHeight) {
                            height = minHeight;
                        }
                    } else if (width < minWidth) {
                        //小于最小宽度，以最小宽度为准
                        width = minWidth;
                        height = (minWidth / imageWidth) * imageHeight;
                        if (height > maxHeight) {
                            height = maxHeight;
                        }
                    } else {
                        // Within bounds the width is kept and the ratio is capped at 3, so a
                        // 300x50 image becomes 300 wide and 100 high rather than 50.
                        float ratio = (float) imageWidth / imageHeight;
                        if (ratio > 3) {
                            ratio = 3;
                        }
                        height = width / ratio;
                    }
                } else {
                    height = imageHeight;
                    //当宽度小于等于高度时，此时需要以高度为标准，来计算宽度
                    if (height > maxHeight) {
                        //如果是超出了最大高度，以最大高度为准
                        height = maxHeight;
                        width = (maxHeight / imageHeight) * imageWidth;
                        if (width < minWidth) {
                            width = minWidth;
                        }
                    } else if (height < minHeight) {
                        //小于最小高度，以最小高度为准
                        height = minHeight;
                        width = (minHeight / imageHeight) * imageWidth;
                        if (width > maxWidth) {
                            width = maxWidth;
                        }
                    } else {
                        float ratio = (float) imageHeight / imageWidth;
                        if (ratio > 3) {
                            ratio = 3;
                        }
                        width = height / ratio;
                    }
                }
                // The view's layout params are resized to the computed box before the bitmap is
                // set, so the bubble takes that size.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = (int) width;
                params.height = (int) height;
                imageView.setLayoutParams(params);

                Matrix matrix = new Matrix();
                // These factors map the original bitmap onto the box. For 1000x500 into 400x200
                // both are 0.4, and createBitmap with filtering returns the 400x200 copy that is
                // shown.
                float scaleWidth = (width / imageWidth);
                float scaleHeight = (height / imageHeight);
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap newBitmap = Bitmap.createBitmap(resource, 0, 0, imageWidth, imageHeight, matrix, true);
                imageView.setImageBitmap(newBitmap);
            }
        });

    }

    /**
     * 加载视频
     */
    @Override
    public void loadVideo(ImageView imageView, String string) {
        // Takes the frame at time 0 and limits it to 200 by 400 pixels, giving a still thumbnail
        // rather than playback.
        RequestOptions options = new RequestOptions().frame(0L).override(200, 400);
        Glide.with(context).asBitmap().load(string).apply(options).into(imageView);
    }

    public ChatImageLoader(BaseActivity activity) {
        this.activity = activity;
        this.context = activity;
        // Density converts the 60 and 200 dp limits to pixels; for example, 3.0 gives 180 to 600
        // px. The limits stay fixed for this loader's lifetime.
        density = activity.getResources().getDisplayMetrics().density;

        minWidth = 60 * density;
        maxWidth = 200 * density;
        minHeight = 60 * density;
        maxHeight = 200 * density;
    }
}
