// Stand-in for GSYVideoPlayer's ProxyCacheManager under its obfuscated name b.c.
package com.shuyu.gsyvideoplayer.b;

import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;

public class c extends ProxyCacheManager {
}
