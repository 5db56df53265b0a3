/*
 * Opens PostShootVideoActivity with the camera directory's path, passing request code, tab index
 * and duration through unchanged.
 */
package com.belvelio.sasa.post.business.camera;

import android.app.Activity;

import com.belvelio.sasa.common.util.FileUtils2;

public class VideoShootLauncher {

    public static void launch(Activity activity, int requestCode, int index, int duration) {
        PostShootVideoActivity.launch(activity, FileUtils2.getCameraDir().getPath(), requestCode, index, duration);
    }
}
