/*
 * Subclass of NormalGSYVideoPlayer whose three constructors pass straight to the library. It adds
 * a public getter for the inherited mOriginUrl field. AutoPlayScrollListener treats list player
 * views as this type.
 */
package com.belvelio.sasa.common.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public class BaseNormalGSYVideoPlayer extends NormalGSYVideoPlayer {

    public BaseNormalGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public BaseNormalGSYVideoPlayer(Context context) {
        super(context);
    }

    public BaseNormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }
}
