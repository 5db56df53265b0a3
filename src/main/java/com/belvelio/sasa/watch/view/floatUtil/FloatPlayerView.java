/*
 * Hosts a FloatingVideo that fills this frame and starts playing one video as soon as the frame is
 * built. setupPlayer prefers a completed Aria download of the URL and picks the player and cache
 * managers by whether a download task exists. It then applies the preview limit, builds the GSY
 * options, sets a thumbnail and starts playback.
 */
package com.belvelio.sasa.watch.view.floatUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

@SuppressLint("ViewConstructor")
public class FloatPlayerView extends FrameLayout {


    private FloatingVideo floatingVideo;

    public FloatPlayerView(Context context,
                           String videoUrl,
                           Map<String, String> headers, String videoId, long currentPosition,
                           String imgUrl, boolean subscribe, int preDuration) {
        super(context);
        setupPlayer(videoUrl, headers, videoId, currentPosition, imgUrl, subscribe, preDuration);
    }

    private void setupPlayer(String videoUrl, Map<String, String> headers, String videoId, long currentPosition, String imgUrl,
                             boolean subscribe, int preDuration) {

        // If Aria has a task for this URL, the IJK player with the proxy cache is used and caching
        // while playing is off. With no task, ExoPlayer and its cache manager are used and caching
        // is on. The factory setters are static, so they also apply to players created later in
        // the process.
        boolean taskExists = Aria.download(this).taskExists(videoUrl);

        if (taskExists) {
            DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(videoUrl);
            if (entity.isComplete()) {
                String filePath = entity.getFilePath();
                videoUrl = (filePath.startsWith("/") ? "file://" : "file:/") + filePath;
            }
            PlayerFactory.setPlayManager(com.shuyu.gsyvideoplayer.player.IjkPlayerManager.class);
            CacheFactory.setCacheManager(ProxyCacheManager.class);
        } else {
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        }

        floatingVideo = new FloatingVideo(getContext(), videoId);
        // The preview limit is set before the options are built and before startPlayLogic.
        floatingVideo.setSubscription(subscribe, preDuration);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        addView(floatingVideo, layoutParams);

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setUrl(videoUrl)
                .setMapHeadData(headers)
                .setVideoTitle("")
                .setCacheWithPlay(!taskExists)
                .setIsTouchWiget(false);

        // A zero or negative position starts from the beginning.
        if (currentPosition > 0) {
            gsyVideoOption.setSeekOnStart(currentPosition);
        }
        gsyVideoOption.build(floatingVideo);


        // The thumbnail is attached before startPlayLogic, so it is in place while the video
        // loads.
        ImageView imageView = new ImageView(getContext());
        ImageUtils.loadImageWithDefault(imageView, imgUrl);
        floatingVideo.setThumbImageView(imageView);
        floatingVideo.startPlayLogic();
    }
}
