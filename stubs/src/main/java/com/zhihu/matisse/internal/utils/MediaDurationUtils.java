// Stand-in for a media helper of the app's Matisse fork (not served). Its name in the fork isn't
// known, so it is named by what it does, next to PhotoMetadataUtils.
package com.zhihu.matisse.internal.utils;

import android.media.MediaMetadataRetriever;

public class MediaDurationUtils {

    /** The media file's duration in milliseconds, 0 when it can't be read. */
    public static int getDuration(String path) {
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
