// Stand-in for GSYVideoPlayer's ProxyCacheManager (not served): keeps cached videos as files named by the URL's MD5.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

public class ProxyCacheManager implements ICacheManager {

    static File cacheDir(Context context, File cachePath) {
        return cachePath != null ? cachePath : new File(context.getCacheDir(), "video-cache");
    }

    static String fileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    @Override
    public String doCacheLogic(Context context, String url, File cachePath) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File cached = new File(cacheDir(context, cachePath), fileName(url));
        // Nothing in this stub writes files here, so only a file already on disk is reused;
        // GSYVideoPlayer's manager instead routes http URLs through a local proxy that caches
        // while playing.
        return cached.isFile() && cached.length() > 0 ? cached.getAbsolutePath() : url;
    }

    @Override
    public void clearCache(Context context, File cachePath, String url) {
        File dir = cacheDir(context, cachePath);
        if (url != null) {
            new File(dir, fileName(url)).delete();
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
