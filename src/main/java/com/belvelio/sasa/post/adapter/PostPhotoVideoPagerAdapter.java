/*
 * A ViewPager adapter that builds one page per item, either a video player page or a zoomable
 * image page, chosen from each item's file type and live state. Video pages go through bindMedia,
 * which picks a source: a local file, a stream URL, an azure URL, a token-protected URL, or a live
 * manifest sent with a bearer header. bindMedia hands that source to playVideo, which configures
 * the player and starts playback on the main thread after 500 ms. Image pages load the azure URL
 * or the plain URL; a failure on the plain URL shows an error layout. The seek position, source
 * key and bearer token given to the constructor are shared by all pages.
 */
package com.belvelio.sasa.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.gsyvideoplayer.MobileDataPlayHelper;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.video.CustomDetailGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

import uk.co.senab.photoview.PhotoView;

public class PostPhotoVideoPagerAdapter extends PagerAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * A raw list. createItemView casts each element to PostArticleInfoBean, so an element of any
     * other type throws ClassCastException when its page is built.
     */
    private List items;
    private String sourceKey;
    //要播放视频的key
    private String bearerToken;
    private CustomDetailGSYVideoPlayer.PlaybackListener callback;
    //要播放视频的seek时间
    private long seekPosition;

    public PostPhotoVideoPagerAdapter(Activity activity, List items, CustomDetailGSYVideoPlayer.PlaybackListener callback, String sourceKey, long seekPosition, String bearerToken) {
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.callback = callback;
        this.sourceKey = sourceKey;
        this.seekPosition = seekPosition;
        this.bearerToken = bearerToken;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The release only runs when the page object itself is a GSYADVideoPlayer, and it goes
        // through the shared GSYVideoManager rather than this page's own player.
        if (object instanceof GSYADVideoPlayer) {
            GSYVideoManager.releaseAllVideos();
        }
        // The cast holds because instantiateItem always returns the inflated View.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    public View createItemView(final ViewGroup container, final int position) {
        // The position indexes items directly, so the list must not shrink between getCount and
        // page creation.
        PostArticleInfoBean bean = (PostArticleInfoBean) items.get(position);
        final String url = bean.getUrl();
        View view = null;
        boolean isXMedia = false;
        // 文件类型2，或类型5且直播状态为2时按视频处理
        if (bean.getFileType() == 2 || (bean.getFileType() == 5 && bean.getLiveSate() == 2)) {
            isXMedia = true;
        }
        // For example, an item of type 5 whose live state is 1 is not played; it falls through to
        // the image branch.
        if (isXMedia) {
            //视频
            view = layoutInflater.inflate(R.layout.view_photo_video, container, false);
            CustomDetailGSYVideoPlayer videoPlayer = view.findViewById(R.id.video);
            // The same playback listener is attached to the player on every video page.
            videoPlayer.setCallback(callback);
            videoPlayer.getBackButton().setVisibility(View.GONE);

            bindMedia(videoPlayer, url, bean, bearerToken);
            // Video pages are added with the layout's own params, while image pages below are
            // forced to WRAP_CONTENT.
            container.addView(view);
        } else {
            //图片
            view = layoutInflater.inflate(R.layout.image_view_item, container, false);
            final PhotoView photoView = view.findViewById(R.id.iv_photo);
            final LinearLayout errorLayout = view.findViewById(R.id.ll_err);
            // This listener is only passed on the plain-URL path, so an azure image that fails to
            // load never shows the error layout.
            RequestListener requestListener = new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    //加载失败
                    errorLayout.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    // Returning true tells Glide the failure is handled, so Glide does not also
                    // apply its own error handling to the target.
                    return true;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide place the loaded image into the view as normal.
                    return false;
                }
            };
            // When an azure URL is present it wins, and sourceKey is not used for this image.
            if (StringUtils2.hasText(bean.getAzureUrl())) {
                ImageUtils.loadImageWithDefault(photoView, bean.getAzureUrl());
            } else {
                ImageLoadHelper.loadImageFull(photoView, url, sourceKey, false, 0, 0, false, ImageLoadHelper.splitLineColor, ImageLoadHelper.splitLineColor, requestListener, 0);
            }
            container.addView(view, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
        }
        return view;
    }

    private void bindMedia(final CustomDetailGSYVideoPlayer videoPlayer, final String url, final PostArticleInfoBean bean, final String bearerToken) {
        // Local files play directly with no headers; the thumbnail is loaded from the same file.
        if (FileUtils2.isLocalFile(url)) {
            //本地视频
            ImageView imageView = new ImageView(activity);
            ImageUtils.loadFile(imageView, url);
            playVideo(videoPlayer, url, imageView, null);
        } else {
            //网络视频 判断是否是直播 若是则播放直播
            Map<String, String> map = new HashMap<>();
            if (bean.getFileType() != 5) {
                //普通视频
                final ImageView imageView = new ImageView(activity);
                final String imgUrl = bean.getImgUrl();
                final String azureUrl = bean.getAzureUrl();
                final String streamUrl = bean.getStreamUrl();
                // The thumbnail is taken from the first non-empty value of imgUrl, azureUrl, then
                // url; if all three are empty the thumbnail stays blank.
                if (StringUtils2.hasText(imgUrl)) {
                    ImageUtils.loadImageWithDefault(imageView, imgUrl);
                } else if (StringUtils2.hasText(azureUrl)) {
                    ImageUtils.loadImageWithDefault(imageView, azureUrl);
                } else if (StringUtils2.hasText(url)) {
                    ImageLoadHelper.loadImageSimple(imageView, url, sourceKey);
                }

                // The play source follows the order streamUrl, then azureUrl, then the
                // token-protected url. Only the stream path switches the static player and cache
                // factories to the Exo classes.
                if (StringUtils2.hasText(streamUrl)) {
                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXOPlayer内核
                    CacheFactory.setCacheManager(ExoPlayerCacheManager.class);//需要配置缓存类
                    playVideo(videoPlayer, streamUrl, imageView, null);
                } else if (StringUtils2.hasText(azureUrl)) {
                    playVideo(videoPlayer, azureUrl, imageView, null);
                } else {
                    // The token request is asynchronous, so playback starts only once the callback
                    // delivers a payload, possibly after the page has left the screen.
                    PostFileTokenManager.initHandlers().requestToken(payload -> playWithToken(map, url, videoPlayer, imageView, payload));
                }
            } else {
                //直播
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXOPlayer内核
                CacheFactory.setCacheManager(ExoPlayerCacheManager.class);//需要配置缓存类
                String urlVideo = bean.getUrl();
                // Live playback always sends this Authorization header, even when bearerToken is
                // null, which yields "Bearer null".
                String authorization = "Bearer " + bearerToken;
                map.put("Authorization", authorization);
                //部分直播需要拼上
                if (urlVideo.endsWith("manifest")) {
                    // For example, ".../manifest" becomes ".../manifest(format=m3u8-aapl-v3)";
                    // URLs ending in anything else are left unchanged.
                    urlVideo = urlVideo + "(format=m3u8-aapl-v3)";
                }
                ImageView imageView = new ImageView(activity);
                // Without an imgUrl the live page gets an empty thumbnail view.
                if (StringUtils2.hasText(bean.getImgUrl()))
                    ImageUtils.loadImageWithDefault(imageView, bean.getImgUrl());
                playVideo(videoPlayer, urlVideo, imageView, map);
                Log.i("直播回放TAG", "doVideo: " + urlVideo);
            }
        }
    }

    /** 获取到文件token后带上请求头播放 */
    private void playWithToken(Map<String, String> params, String url, CustomDetailGSYVideoPlayer videoPlayer, ImageView imageView, PostFileTokenBean payload) {
        // A null token means nothing is set up, and the page shows no video.
        if (payload == null)
            return;
        // The safe key and token travel as header entries named "params" and "token" alongside the
        // rewritten play URL.
        params.put("params", TokenRequestUtil.buildMobileInfoPayload(payload.getSafeKey()));
        params.put("token", payload.getToken());
        // The raw url is not played directly; getVideoPlayUrl rebuilds it with sourceKey first.
        playVideo(videoPlayer, PostFileHttpUtil.getVideoPlayUrl(url, sourceKey), imageView, params);
    }

    /**
     *
     * @param url 视频URL
     * @param imageView 视频占位图
     * @param params 请求头，可为空
     */
    private void playVideo(final CustomDetailGSYVideoPlayer videoPlayer, String url, ImageView imageView, Map<String, String> params) {
        // The second argument turns caching on, and the cache location comes from
        // FileUtils2.getCachePath.
        videoPlayer.setUp(url, true, FileUtils2.getCachePath(), "");
        // Headers are only attached on the live and token paths; the local, stream and azure paths
        // pass null.
        if (params != null)
            videoPlayer.setMapHeadData(params);
        // Whether the Wi-Fi tip is shown follows a stored preference, not the current network.
        videoPlayer.setNeedShowWifiTip(PostPrefs.getInstance().isAppPostFlag());
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.setShowPauseCover(true);
        //设置开始播放位置
        videoPlayer.setSeekOnStart(seekPosition);
        //external support  外部辅助的，将横竖屏切换需要
        final OrientationUtils orientationUtils = new OrientationUtils(activity, videoPlayer);
        orientationUtils.setEnable(false);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setOnClickListener(view -> onFullscreenClick(orientationUtils, view));
        // Turning off touch gestures keeps swipes on the player from being taken as seek or volume
        // gestures, so they can reach the pager.
        videoPlayer.setIsTouchWiget(false);
        //延时开始播放
        int cacheDelay = 500;
        // Playback starts 500 ms later on the main looper; prepareCache re-checks attachment
        // because the page may be destroyed by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> prepareCache(videoPlayer), cacheDelay);
    }

    /**
     * 事件 -全屏
     * @param view 控件
     */
    private static void onFullscreenClick(OrientationUtils orientationUtils, View view) {
        orientationUtils.resolveByClick();
    }

    private void prepareCache(CustomDetailGSYVideoPlayer videoPlayer) {
        // For example, if the page is swiped away and removed within the 500 ms delay, the player
        // is detached and playback is skipped.
        if (!videoPlayer.isAttachedToWindow())
            return;
        MobileDataPlayHelper.playWithNetworkCheck(activity, videoPlayer);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view serves as its own key object, because instantiateItem returns the view
        // itself.
        return view.equals(object);
    }

    /**
     * 此方法可以 使viewpager进行刷新
     * 每次返回POSITION_NONE来使viewpager刷新界面
     */
    @Override
    public int getItemPosition(Object object) {
        // The cost is that every notifyDataSetChanged destroys and rebuilds all pages, which sets
        // up their video players again.
        return POSITION_NONE;
    }
}
