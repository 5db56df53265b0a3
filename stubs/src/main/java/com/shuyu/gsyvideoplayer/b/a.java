// Stand-in for GSYVideoPlayer's CacheFactory under its obfuscated name b.a.
package com.shuyu.gsyvideoplayer.b;

import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ICacheManager;

public class a extends CacheFactory {

    public static void a(Class<? extends ICacheManager> managerClass) {
        setCacheManager(managerClass);
    }

    public static ICacheManager a() {
        return getCacheManager();
    }
}
