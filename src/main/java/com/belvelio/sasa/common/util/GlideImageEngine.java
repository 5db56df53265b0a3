/*
 * Implements Matisse's image engine with Glide, so the picker grid and preview load through one
 * library. Both thumbnail methods center-crop a static bitmap into a square of the given side and
 * show the placeholder while loading. The full-size methods crop to the requested box at high
 * priority. loadGifImage decodes an animated GIF, and loadImage lets Glide choose the type.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageEngine implements com.zhihu.matisse.engine.ImageEngine {

  @Override
  public void loadThumbnail(final Context context, final int width, final Drawable placeholder, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .placeholder(placeholder)
        .override(width, width);
    // asBitmap decodes a single frame, so even a GIF shows as a still image in the grid.
    Glide.with(context)
        .asBitmap()
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }

  @Override
  public void loadGifThumbnail(final Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .placeholder(placeholder)
        .override(resize, resize);
    Glide.with(context)
        .asBitmap()
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }

  @Override
  public void loadImage(final Context context, final int resizeX, final int resizeY, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .override(resizeX, resizeY)
        .priority(Priority.HIGH);
    // Without asBitmap or asGif, Glide picks the resource type from the data. No placeholder is
    // set here, so the view stays empty until the load ends.
    Glide.with(context)
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }

  @Override
  public void loadGifImage(final Context context, final int resizeX, final int resizeY, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .override(resizeX, resizeY)
        .priority(Priority.HIGH);
    Glide.with(context)
        .asGif()
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }
}
