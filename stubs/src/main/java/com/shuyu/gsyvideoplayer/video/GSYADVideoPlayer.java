// Stand-in for GSYVideoPlayer's GSYADVideoPlayer (not served by Maven Central): the pre-roll ad player.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;

public class GSYADVideoPlayer extends StandardGSYVideoPlayer {

    public GSYADVideoPlayer(Context context) {
        super(context);
    }

    public GSYADVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
}
