// Stand-in for the cameralibrary fork's WatchShootVideoActivity (not served; a camera is a device):
// the video-only form of ShootVideoActivity, picking a video of at most durationMs from the system
// picker. The real screen's first-use guide (showGuide) has no counterpart without a camera view.
package com.cjt2325.cameralibrary;

import android.app.Activity;
import android.content.Intent;

public class WatchShootVideoActivity extends ShootVideoActivity {

    public static void launchDuration(Activity activity, String path, int durationMs, boolean showGuide, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WatchShootVideoActivity.class)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_TYPE, CameraStatus.STATUS_VIDEO)
                .putExtra(EXTRA_MAX_DURATION, durationMs), requestCode);
    }
}
