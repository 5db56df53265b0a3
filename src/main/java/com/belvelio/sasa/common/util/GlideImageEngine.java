package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageEngine implements com.zhihu.matisse.a.a_2 {

  @Override
  public void a(final Context context, final int width, final Drawable placeholder, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .placeholder(placeholder)
        .override(width, width);
    Glide.with(context)
        .asBitmap()
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }

  @Override
  public void b(final Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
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
  public void a(final Context context, final int resize, final int placeholder, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .override(resize, placeholder)
        .priority(Priority.HIGH);
    Glide.with(context)
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }

  @Override
  public void b(final Context context, final int resize, final int placeholder, final ImageView imageView, final Uri uri) {
    RequestOptions requestOptions = new RequestOptions()
        .centerCrop()
        .override(resize, placeholder)
        .priority(Priority.HIGH);
    Glide.with(context)
        .asGif()
        .load(uri)
        .apply(requestOptions)
        .into(imageView);
  }
}
