/*
 * Measures and deletes the app's internal cache directory and, when external storage is mounted,
 * its external one too. autoClearCache logs the current size, then reads a clear timestamp kept in
 * KeyboardHeightCache. On the first run it only stores that timestamp. On later runs, once the
 * configured number of days has passed, it clears the video player cache and both directories,
 * then stores a new timestamp.
 */
package com.belvelio.sasa.common;

import android.content.Context;
import android.os.Environment;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.TimeUtil;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ICacheManager;

import java.io.File;

public class CacheUtil {
    public static void autoClearCache(BaseApplication application) {
        try {
            LogUtils.logWithTag("CacheUtil","缓存大小:"+getCacheSize(application));
            // A stored value of 0 means no clear has been recorded yet.
            long reqClearTime = KeyboardHeightCache.getInstance().getLastClearTime();// 存储的时间戳,秒

            if (reqClearTime == 0L) {// 第一次
                KeyboardHeightCache.getInstance().saveClearTime();
            } else {
                long timeNow = TimeUtil.serverSeconds();
                // Days are turned into seconds; an interval of 7 days gives 7 * 86400 = 604,800
                // seconds.
                long clearSecs = KeyboardHeightCache.getInstance().getClearIntervalDays() * 24 * 60 * 60;
                if ((timeNow - reqClearTime) > clearSecs) {
                    ICacheManager v = CacheFactory.getCacheManager();
                    if (null != v) {
                        v.clearCache(application, null, null);
                    }
                    clearCache(application);
                    KeyboardHeightCache.getInstance().saveClearTime();
                }
            }
            LogUtils.logWithTag("CacheUtil","自动清除缓存完毕");
        } catch (Exception e) {
            LogUtils.logWithTag("CacheUtil",e.getMessage());
            e.printStackTrace();
        }
    }

    public static String getCacheSize(Context context) throws Exception {
        long size = getDirSize(context.getCacheDir());
        String state = Environment.getExternalStorageState();
        // External cache is counted only while external storage is mounted; otherwise only
        // internal cache counts.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            size += getDirSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * Adds up file lengths recursively. A directory that listFiles cannot read adds 0, and an
     * exception partway through is swallowed, so the sum so far is returned.
     */
    public static long getDirSize(File dir) throws Exception {
        long size = 0L;
        try {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatSize(long size) {
        long kiloByte = size / 1024;
        long megaByte = kiloByte / 1024;

        // The part after the dot is the leftover KiB as hundredths of a MiB. For example,
        // 1,572,864 bytes gives 1536 KiB, which prints "1.50M".
        long fraction = (kiloByte % 1024) * 100 / 1024;
        // Pads a one-digit fraction, so 61 leftover KiB gives 6100 / 1024 = 5 and prints as
        // "x.05M".
        return (int) megaByte + "." + (fraction < 10 ? "0" : "") + fraction + "M";
    }

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        deleteDir(context.getCacheDir());
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes children depth-first before the directory itself and stops at the first failure,
     * returning false. The top directory itself is removed as well, and null returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        if (dir != null) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
