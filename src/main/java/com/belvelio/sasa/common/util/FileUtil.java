package com.belvelio.sasa.common.util;

import java.io.File;

/**
 * New files for recorded videos and saved QR codes.
 */
public class FileUtil {

    /** A new video file in the camera folder. */
    public static File getChatFile() {
        return FileUtils2.createVideoFile();
    }

    /** The folder receive-QR images are saved to. */
    public static File getMedialQRCodeFileNew() {
        return FileUtils2.getPictureDir();
    }
}
