package com.qiniu.video.b;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

/**
 * Video choices of the album screens (obfuscated name i): a(activity) opens the album to pick one
 * video, answered in onActivityResult with request code 4100; {@link a} is the listener of the
 * edit/upload/cancel dialog.
 */
public class i {
    public static final int REQUEST_PICK_VIDEO = 4100;

    /** a() = edit (trim), b() = upload as it is, c() = cancel. */
    public interface a {
        void a();

        void b();

        void c();
    }

    public static void a(Activity activity) {
        Matisse.from(activity)
                .choose(MimeType.ofVideo())
                .maxSelectable(1)
                .e(1)
                .forResult(REQUEST_PICK_VIDEO);
    }
}
