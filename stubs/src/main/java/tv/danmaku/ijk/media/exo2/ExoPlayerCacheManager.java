// Stand-in for GSYVideoPlayer's ExoPlayer cache manager (gsyVideoPlayer-exo2, not served).
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;

public class ExoPlayerCacheManager extends ProxyCacheManager {
}
