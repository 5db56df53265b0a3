// Stand-in for GSYVideoPlayer's ExoPlayer kernel (gsyVideoPlayer-exo2, not served): plays through MediaPlayer.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager extends com.shuyu.gsyvideoplayer.player.IjkPlayerManager {
}
