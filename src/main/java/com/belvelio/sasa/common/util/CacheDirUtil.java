package com.belvelio.sasa.common.util;

import java.io.File;

/**
 * Camera and image cache folders; the folders are those of FileUtils2.
 */
public class CacheDirUtil {

    public static File getCameraDir() {
        return FileUtils2.getCameraDir();
    }

    public static File getImageCacheDir() {
        return FileUtils2.getImageCacheDir();
    }
}
