package com.belvelio.sasa.post.business.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player of the expiring-moments (story) viewer: no controls of its own, reports the end of
 * a video to a callback and can keep the last frame instead of resetting when a video ends.
 */
public class CustomExpireGSYVideoPlayer extends StandardGSYVideoPlayer {

    private Runnable autoCompleteCallback;
    private boolean notReleaseWhenComplete;

    public CustomExpireGSYVideoPlayer(Context context) {
        super(context);
    }

    public CustomExpireGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomExpireGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs when a video plays to its end. */
    public void setVideoAutoCompleteCallback(Runnable callback) {
        this.autoCompleteCallback = callback;
    }

    /** True keeps the finished video's surface and state instead of resetting the player. */
    public void setNotReleaseWhenComplete(boolean notReleaseWhenComplete) {
        this.notReleaseWhenComplete = notReleaseWhenComplete;
    }

    @Override
    public void onAutoCompletion() {
        if (!notReleaseWhenComplete) {
            super.onAutoCompletion();
        } else {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        }
        if (autoCompleteCallback != null) {
            autoCompleteCallback.run();
        }
    }
}
