// Stand-in for GSYVideoPlayer's ICacheManager (not served by Maven Central).
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;

public interface ICacheManager {

    /** Returns what the player should open for url: a cached local file when there is one, else url. */
    String doCacheLogic(Context context, String url, File cachePath);

    /** Deletes the cached copy of url, or every cached file when url is null. */
    void clearCache(Context context, File cachePath, String url);
}
