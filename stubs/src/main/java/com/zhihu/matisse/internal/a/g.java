// Stand-in for a Matisse media helper under its obfuscated name internal.a.g: a(path) = duration in ms.
package com.zhihu.matisse.internal.a;

import android.media.MediaMetadataRetriever;

public class g {

    /** The media file's duration in milliseconds, 0 when it can't be read. */
    public static int a(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
