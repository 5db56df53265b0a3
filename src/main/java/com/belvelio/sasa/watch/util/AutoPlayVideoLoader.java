/*
 * Sets up a list row's GSY video player for an inline preview of one video. The constructor only
 * stores the row's context, position, preview size, player, url, cover and token. setupPlayer must
 * be called next: it sizes the player, then either hides it when the url is empty or passes a
 * thumbnail, play url and optional headers to startPreview. startPreview builds the option builder
 * onto the player, keeps playback muted outside fullscreen, and attaches a fullscreen click
 * handler.
 */
package com.belvelio.sasa.watch.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.common.gsyvideoplayer.BaseNormalGSYVideoPlayer;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class AutoPlayVideoLoader {
    private Context context;
    private int position;
    private int previewHeight;
    private int previewWidth;
    private BaseNormalGSYVideoPlayer playerView;
    private String url;
    private String cover;
    /**
     * Created fresh on each setupPlayer call and built onto playerView in startPreview, so it is
     * null until setupPlayer runs.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoOptionBuilder;
    private String token;

    public AutoPlayVideoLoader(Context context, int position, BaseNormalGSYVideoPlayer playerView,
                               String url, String cover, int previewHeight,
                               int previewWidth, String token) {
        this.context = context;
        this.position = position;
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
        this.playerView = playerView;
        this.url = url;
        this.cover = cover;
        this.token = token;
    }

    public void setupPlayer() {
        videoOptionBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
        // The size is written into the player's existing layout params, so the player must already
        // have layout params here.
        playerView.getLayoutParams().height = previewHeight;
        playerView.getLayoutParams().width = previewWidth;
        playerView.getFullscreenButton().setVisibility(View.GONE);

        String playUrl = url;
        if (StringUtils2.isNotEmpty(playUrl)) {
            String cachePath = playUrl;
            // A local path plays with no auth header, and the same path is loaded as the thumbnail
            // image.
            if (FileUtils2.isLocalFile(cachePath)) {
                ImageView imageView = new ImageView(context);
                ImageUtils.loadLocal(imageView, cachePath);
                //本地缓存视频文件
                startPreview(imageView, cachePath, null);
            } else {
                Map<String, String> header = new HashMap<>();
                ImageView imageView = new ImageView(context);

                // These static settings switch the player and cache managers to the Exo
                // implementations process-wide, and the token goes out as a Bearer Authorization
                // header.
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                com.shuyu.gsyvideoplayer.cache.CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                header.put("Authorization", "Bearer " + token);
                // For example, a url ending in /video/manifest becomes
                // /video/manifest(format=m3u8-aapl-v3), asking for an HLS stream.
                if (playUrl.endsWith("manifest")) {
                    playUrl += "(format=m3u8-aapl-v3)";
                }
                // Without a cover, the thumbnail stays an empty ImageView.
                if (StringUtils2.isNotEmpty(cover)) {
                    ImageUtils.loadCover(imageView, cover);
                }
                startPreview(imageView, playUrl, header);
            }
        } else {
            // An empty url leaves nothing to play, so the player is hidden and startPreview is
            // never reached.
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * mapHeadData is null for local files. The play tag adds the position to WatchList, so
     * position 4 gives WatchList4 and each row gets its own tag.
     */
    private void startPreview(ImageView source, String url, Map<String, String> mapHeadData) {
        videoOptionBuilder
            .setIsTouchWiget(false)
            .setThumbImageView(source)
            .setUrl(url)
            .setNeedShowWifiTip(false)
            .setMapHeadData(mapHeadData)
            .setCachePath(FileUtils2.getVideoCacheDir())//设置视频缓存目录
            .setCacheWithPlay(true)//设置边播边缓存
            .setRotateViewAuto(true)
            .setLockLand(true)
            .setPlayTag("WatchList" + position)
            .setShowFullAnimation(true) //打开动画
            .setNeedLockFull(true)
            .setPlayPosition(position)
            .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                @Override
                public void onPlayError(String url, Object... objects) {
                    super.onPlayError(url, objects);
                }

                @Override
                public void onPrepared(String url, Object... objects) {
                    super.onPrepared(url, objects);
                    // Inline previews start muted; entering fullscreen turns sound on and leaving
                    // it mutes again.
                    if (!playerView.isIfCurrentIsFullscreen()) {
                        GSYVideoManager.instance().setNeedMute(true);
                    }
                }

                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    super.onQuitFullscreen(url, objects);
                    GSYVideoManager.instance().setNeedMute(true);
                }

                @Override
                public void onEnterFullscreen(String url, Object... objects) {
                    super.onEnterFullscreen(url, objects);
                    GSYVideoManager.instance().setNeedMute(false);
                    playerView.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                }
            }).build(playerView);
        //设置全屏按键功能
        playerView.getFullscreenButton().setOnClickListener(view -> onFullscreenClick(view));
        //预览逻辑
        playerView.setVisibility(View.VISIBLE);
    }

    private void onFullscreenClick(View view) {
        enterFullscreen(playerView);
    }

    private void enterFullscreen(StandardGSYVideoPlayer player) {
        player.startWindowFullscreen(context, true, true);
    }
}
