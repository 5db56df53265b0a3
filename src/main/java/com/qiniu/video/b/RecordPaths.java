package com.qiniu.video.b;

import com.belvelio.sasa.common.util.FileUtils2;

import java.io.File;

/**
 * Recording paths: VIDEO_CACHE_DIR = folder for the recorder's sections, VIDEO_FILE_PATH = the
 * recorded file.
 */
public class RecordPaths {
    public static final String VIDEO_CACHE_DIR = new File(FileUtils2.getTempDir(), "record").getPath();
    public static final String VIDEO_FILE_PATH = new File(FileUtils2.getCameraDir(), "record.mp4").getPath();
}
