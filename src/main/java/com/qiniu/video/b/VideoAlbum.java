package com.qiniu.video.b;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

/**
 * Video choices of the album screens: pickVideo(activity) opens the album to pick one video,
 * answered in onActivityResult with request code {@link #REQUEST_PICK_VIDEO};
 * {@link EditVideoListener} is the listener of the edit/upload/cancel dialog.
 */
public class VideoAlbum {
    public static final int REQUEST_PICK_VIDEO = 4100;

    /** Edit means trim; upload uses the video as it is. */
    public interface EditVideoListener {
        void onEdit();

        void onUpload();

        void onCancel();
    }

    public static void pickVideo(Activity activity) {
        Matisse.from(activity)
                .choose(MimeType.ofVideo())
                .maxSelectable(1)
                .e(1)
                .forResult(REQUEST_PICK_VIDEO);
    }
}
