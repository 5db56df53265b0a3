/*
 * A subclass of NormalGSYVideoPlayer that only forwards its three constructors; the AttributeSet
 * one lets layouts inflate it, as the preview pages look it up by view id.
 */
package com.belvelio.sasa.common.activity.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public class VideoPlayer extends NormalGSYVideoPlayer {
    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
