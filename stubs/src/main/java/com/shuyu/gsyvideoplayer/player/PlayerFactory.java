// Stand-in for GSYVideoPlayer's PlayerFactory (not served by Maven Central): picks the player manager class.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }

    public static IPlayerManager getPlayManager() {
        if (playManager == null) {
            playManager = IjkPlayerManager.class;
        }
        try {
            return playManager.newInstance();
        } catch (Exception e) {
            return new IjkPlayerManager();
        }
    }
}
