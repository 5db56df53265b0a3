/*
 * Sets up an inline feed video player for one moment and picks the source and request headers from
 * the moment's attachments. startPlayback sizes the view and then takes one path. A local file
 * plays with no header map. A file type 5 attachment plays as a stream with a bearer header. A
 * stream or Azure URL plays directly. Any other remote file first fetches a file token and
 * continues in playWithToken. Each path that plays ends in setupPlayer, which reuses the option
 * builder created by startPlayback, so startPlayback must run first. The player callbacks mute
 * inline playback and unmute it in fullscreen.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class MomentVideoHelper {
    private Context context;
    /**
     * Adapter position; it also forms the play tag and play position, which tells each row's
     * player apart.
     */
    private int position;
    private StandardGSYVideoPlayer  videoPlayer;
    private List<PostArticleInfoBean> articleInfoList;
    private int videoWidth  ;
    private int videoHeight  ;
    /**
     * Token given by the caller; it is used for the fallback thumbnail and to build the token-path
     * play URL, separate from the file token fetched later.
     */
    private String playToken;
    private MomentBean moment;
    /**
     * Created anew in each startPlayback and read by setupPlayer, including the delayed call from
     * the token callback.
     */
    private GSYVideoOptionBuilder videoOptionBuilder;

    /**
     * Height comes before width in this parameter list.
     */
    public MomentVideoHelper(Context context, int position, StandardGSYVideoPlayer videoPlayer, List<PostArticleInfoBean> articleInfoList, int videoHeight, int videoWidth , String playToken, MomentBean moment) {
        this.context = context;
        this.position = position;
        this.articleInfoList = articleInfoList;
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
        this.videoPlayer = videoPlayer;
        this.playToken = playToken;
        this.moment = moment;
    }

    public void startPlayback() {
        videoOptionBuilder = new GSYVideoOptionBuilder();
        // The size is written straight into the existing layout params, so the view must already
        // have layout params.
        videoPlayer.getLayoutParams().height = videoHeight;
        videoPlayer.getLayoutParams().width = videoWidth;
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        if (articleInfoList != null) {
            String playUrl = "";
            // Only the first attachment is played; any later entries are ignored.
            if (articleInfoList.size() > 0) {
                playUrl = articleInfoList.get(0).getUrl();
            }

            if (FileUtils2.isLocalFile(playUrl)) {
                //本地文件不需要申请token
                Map<String, String> listEquipMap = null;

                ImageView thumbImageView = new ImageView(context);
                ImageUtils.loadFile(thumbImageView, playUrl);

                setupPlayer(thumbImageView, playUrl, listEquipMap);
            } else {
                Map<String, String> listEquipMap = new HashMap<>();
                ImageView thumbImageView = new ImageView(context);

                // The file type check reads the moment's own attachment list, not articleInfoList,
                // so the two lists can lead to different paths if they differ.
                if(moment!=null&&moment.getArticleInfo()!=null&&moment.getArticleInfo().size()>0&&moment.getArticleInfo().get(0).getFileType()==5){
                    // 走streaming的 流程
                    String  streaming_token = PrefsStore.getInstance().getString("videoPlayToken");
                    // These are static factory settings, so they apply to every player built
                    // afterwards. The local-file and token paths set neither and use whatever was
                    // set last.
                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                    CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                    String streamingUrl = moment.getArticleInfo().get(0).getUrl();
                    // The stored play token becomes a bearer header; for example, token abc gives
                    // "Bearer abc".
                    listEquipMap.put("Authorization","Bearer "+streaming_token);

                    // 添加格式标识，确保播放器识别为HLS流
                    if (streamingUrl.endsWith("manifest")) {
                        // For example, .../video.ism/manifest becomes
                        // .../video.ism/manifest(format=m3u8-aapl-v3); URLs with other endings are
                        // left as they are.
                        streamingUrl += "(format=m3u8-aapl-v3)";
                    }
                    // With no preview image, the thumbnail view is left empty.
                    if(StringUtils2.isNotEmpty(moment.getArticleInfo().get(0).getImgUrl())  ){
                        ImageUtils.loadImageWithDefault(thumbImageView,moment.getArticleInfo().get(0).getImgUrl());
                    }
                    setupPlayer(thumbImageView, streamingUrl, listEquipMap);
                }else if (articleInfoList.isEmpty()) {
                    videoPlayer.setVisibility(View.GONE);
                }else {
                    PostArticleInfoBean video = articleInfoList.get(0);
                    String azureUrl = video.getAzureUrl();
                    String streamingUrl = video.getStreamUrl();
                    String previewImgUrl = video.getImgUrl();
                    // 封面：优先预览图，其次Azure URL，最后原始URL
                    if(StringUtils2.isNotEmpty(previewImgUrl) ){
                        ImageUtils.loadImageWithDefault(thumbImageView,previewImgUrl);
                    }else if (StringUtils2.isNotEmpty(azureUrl) ){
                        ImageUtils.loadImageWithDefault(thumbImageView,azureUrl);
                    }else  if (StringUtils2.isNotEmpty(playUrl)){
                        ImageLoadHelper.loadImageSimple(thumbImageView, playUrl, playToken);
                    }

                    // Play source order is the stream URL, then the Azure URL, then a token
                    // request; the first two pass null headers.
                    if (StringUtils2.isNotEmpty(streamingUrl)){
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                        setupPlayer(thumbImageView, streamingUrl, null);

                    }else if (StringUtils2.isNotEmpty(azureUrl)){
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                        setupPlayer(thumbImageView, azureUrl, null);
                    }else {
                        //旧的资源重新申请token
                        String tokenPlayUrl = playUrl;
                        // The callback runs later, and the listEquipMap created above is filled in
                        // playWithToken before the player is built.
                        PostFileTokenManager.initHandlers().requestToken((PostFileTokenManager.TokenCallback)tokenBean -> {
                            playWithToken(listEquipMap, tokenPlayUrl, thumbImageView, tokenBean);
                        });
                    }
                }

            }
        } else {
            videoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the token headers and builds the final URL. A null token returns early, so setupPlayer
     * is never called and the player keeps its earlier visibility.
     */
    private void playWithToken(Map<String, String> listEquipMap, String playUrl, ImageView thumbImageView, PostFileTokenBean newToken) {
        if (newToken == null) {
            return;
        }
        listEquipMap.put("params", TokenRequestUtil.buildMobileInfoPayload(newToken.getSafeKey()));
        listEquipMap.put("token", newToken.getToken());
        // The URL is built from the playToken field; the new token only feeds the headers.
        String playUrl_fin = PostFileHttpUtil.getVideoPlayUrl(playUrl,playToken);
        setupPlayer(thumbImageView, playUrl_fin, listEquipMap);
    }

    private void setupPlayer(ImageView thumbImageView, String playUrl, Map<String, String> listEquipMap) {
        // Applies the options to videoPlayer through build and overwrites whatever an earlier call
        // set on the same builder. The play tag joins a fixed prefix and the position; for
        // example, position 3 gives MomentList3.
        videoOptionBuilder.setIsTouchWiget(false)
            .setThumbImageView(thumbImageView)
            .setUrl(playUrl)
            .setNeedShowWifiTip(false)
            .setMapHeadData(listEquipMap)
            .setCachePath(FileUtils2.getVideoCacheDir())  //设置缓存路径
            .setCacheWithPlay(true)         //启用边播边缓存
            .setRotateViewAuto(true)
            .setLockLand(true)
            .setPlayTag("MomentList" + position)
            .setShowFullAnimation(true)
            .setNeedLockFull(true)
            .setPlayPosition(position)
            .setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onPlayError(String url, Object... objects) {
                    super.onPlayError(url, objects);
                }

                // onPrepared passes true to GSYVideoManager.instance().setNeedMute only outside fullscreen, onQuitFullscreen always passes true, and onEnterFullscreen
                // passes false.
                @Override
                public void onPrepared(String url, Object... objects) {
                    super.onPrepared(url, objects);
                    // 非全屏时静音
                    if (!videoPlayer.isIfCurrentIsFullscreen()) {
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
                    // 取消静音并显示标题
                    GSYVideoManager.instance().setNeedMute(false);
                    // The title is the first extra argument of the callback, cast to String.
                    videoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                }
            }).build(videoPlayer);

        // The handler is attached even though the button was set to GONE in startPlayback.
        videoPlayer.getFullscreenButton().setOnClickListener(v -> onFullscreenClick(v));

        // Reached only after build, so paths that hide the player never make it visible again
        // here.
        videoPlayer.setVisibility(View.VISIBLE);
    }


    private void onFullscreenClick(View view) {
        enterFullscreen(  videoPlayer);
    }

    private void enterFullscreen(StandardGSYVideoPlayer videoPlayer) {
        // 进入全屏模式
        videoPlayer.startWindowFullscreen(context, true, true);
    }



}
