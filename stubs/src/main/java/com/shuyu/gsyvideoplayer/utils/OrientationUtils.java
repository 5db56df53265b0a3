// Stand-in for GSYVideoPlayer's OrientationUtils (not served by Maven Central): turns the activity
// between portrait and landscape for the player's fullscreen button.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final GSYVideoPlayer videoPlayer;
    private boolean enable = true;
    private boolean land;

    public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
    }

    /** Toggles landscape/portrait, as a click on the fullscreen button does. */
    public void resolveByClick() {
        land = !land;
        activity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (videoPlayer != null && videoPlayer.getFullscreenButton() != null) {
            videoPlayer.getFullscreenButton().setImageResource(land
                    ? videoPlayer.getShrinkImageRes() : videoPlayer.getEnlargeImageRes());
        }
    }

    /** Back to portrait; returns the delay (ms) before the player should leave fullscreen. */
    public int backToProtVideo() {
        if (land) {
            land = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return 500;
        }
        return 0;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) {
            activity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void releaseListener() {
        enable = false;
    }
}
