// Stand-in for the cameralibrary fork's util.FileUtil (not served): saves a captured bitmap as JPEG,
// reads a video's first frame, and tells the media scanner about new files.
package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Writes the bitmap to dir/picture_<time>.jpg; returns its path, or "" when it can't be written. */
    public static String saveBitmap(Context context, String dir, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return "";
        }
    }

    /** The frame at time 0 of the video, or null when it can't be read. */
    public static Bitmap getFrameImageByVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void notifyPhotoChanged(Context context, File file) {
        scan(context, file);
    }

    public static void notifyVideoChanged(Context context, File file) {
        scan(context, file);
    }

    private static void scan(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
