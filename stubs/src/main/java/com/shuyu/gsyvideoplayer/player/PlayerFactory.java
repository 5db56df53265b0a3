// Stand-in for GSYVideoPlayer's PlayerFactory (not served by Maven Central): picks the player manager class.
package com.shuyu.gsyvideoplayer.player;

import com.shuyu.gsyvideoplayer.e.c;
import com.shuyu.gsyvideoplayer.e.d;

public class PlayerFactory {
    private static Class<? extends c> playManager;

    public static void setPlayManager(Class<? extends c> manager) {
        playManager = manager;
    }

    public static c getPlayManager() {
        if (playManager == null) {
            playManager = d.class;
        }
        try {
            return playManager.newInstance();
        } catch (Exception e) {
            return new d();
        }
    }
}
