package com.belvelio.sasa.common.util;

import android.content.Context;
import android.os.Environment;

/**
 * Whether downloads land in the camera roll (shared storage is mounted and writable).
 */
public class DownloadStorageUtil {

    public static boolean isCameraRollAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && FileUtils2.getCameraRollDir().canWrite();
    }

    public static boolean isInCameraRoll(Context context) {
        return isCameraRollAvailable(context);
    }
}
