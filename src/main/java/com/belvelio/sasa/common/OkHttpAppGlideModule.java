/*
 * Glide app module that places Glide's disk cache in the image cache directory with a size cap. It
 * also routes GlideUrl loads through an OkHttp client that HttpClientConfigurator prepares. Glide
 * calls applyOptions and registerComponents itself while it initialises.
 */
package com.belvelio.sasa.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.belvelio.sasa.common.http.HttpClientConfigurator;
import com.belvelio.sasa.common.util.FileUtils2;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 自定义Glide模块
 */
public class OkHttpAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File internal = FileUtils2.getImageCacheDir();
        // The cap is 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(internal.getAbsolutePath(), 50 * 1024 * 1024));
    }

    /**
     * replace, rather than append, removes Glide's other GlideUrl-to-InputStream loaders, so these
     * requests go through this OkHttp client.
     */
    @Override
    public void registerComponents(Context context, @NonNull Glide glide, @NonNull Registry registry) {
        //使用OkHttp3网络通道加载加图片
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(buildClient()));

    }

    /**
     * Builds a new client on each call; here it is called once, during registration.
     */
    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        HttpClientConfigurator.configure(builder);
        return builder.build();
    }

}
