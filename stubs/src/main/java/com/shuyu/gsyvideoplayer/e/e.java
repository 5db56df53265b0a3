// Stand-in for GSYVideoPlayer's PlayerFactory under its obfuscated name e.e.
package com.shuyu.gsyvideoplayer.e;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;

public class e extends PlayerFactory {

    public static void a(Class<? extends c> manager) {
        setPlayManager(manager);
    }
}
