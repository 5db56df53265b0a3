package com.belvelio.sasa.common.util;

import java.io.File;

/**
 * New video files; the folders are those of FileUtils2.
 */
public class FileUtils {

    public static File createVideoFile2() {
        return FileUtils2.createVideoFile();
    }
}
