package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.h;

public class GlideImageEngine implements com.zhihu.matisse.a.a_2 {

  @Override
  public void a(final Context context, final int width, final Drawable placeholder, final ImageView imageView, final Uri uri) {
    h requestOptions = new h()
        .f()
        .b(placeholder)
        .b(width, width);
    Glide.with(context)
        .g()
        .a(uri)
        .a(requestOptions)
        .a(imageView);
  }

  @Override
  public void b(final Context context, final int resize, final Drawable placeholder, final ImageView imageView, final Uri uri) {
    h requestOptions = new h()
        .f()
        .b(placeholder)
        .b(resize, resize);
    Glide.with(context)
        .g()
        .a(uri)
        .a(requestOptions)
        .a(imageView);
  }

  @Override
  public void a(final Context context, final int resize, final int placeholder, final ImageView imageView, final Uri uri) {
    h requestOptions = new h()
        .f()
        .b(resize, placeholder)
        .a(Priority.HIGH);
    Glide.with(context)
        .a(uri)
        .a(requestOptions)
        .a(imageView);
  }

  @Override
  public void b(final Context context, final int resize, final int placeholder, final ImageView imageView, final Uri uri) {
    h requestOptions = new h()
        .f()
        .b(resize, placeholder)
        .a(Priority.HIGH);
    Glide.with(context)
        .h()
        .a(uri)
        .a(requestOptions)
        .a(imageView);
  }
}
