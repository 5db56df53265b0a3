/*
 * Hosts a detail-screen video player and, from there, its download and floating-window modes. The
 * usual order is initViews, which binds the mobile-data tip, then initPlayer, which binds
 * videoPlayer and orientationUtils, then playVideo. playVideo picks the playback source. When an
 * Aria download task exists for the URL, it uses the Ijk player with a proxy cache, and plays the
 * local file once that download is complete. Otherwise it uses the Exo player with the Exo cache.
 * playVideo also stores the headers and video metadata, which startDownload and
 * switchToFloatPlayer read later. The lifecycle callbacks pause, resume and release whichever
 * player is active, preferring the full-window player when one exists.
 */
package com.belvelio.sasa.watch.business.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.DownLoadExtendBean;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.floatwindow.FloatWindowPermission;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.activity.LiveDetailsEditActivity;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.belvelio.sasa.watch.view.WatchVideoPlayer;
import com.belvelio.sasa.watch.view.floatUtil.FloatPlayerView;
import com.belvelio.sasa.watch.view.floatUtil.FloatWindowManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class VideoDetailPlayerActivity<T> extends BaseWatchActivity<VideoDetailViewModel> {
    /**
     * Static, so it is shared by every instance of this class. It holds the network URL (with the
     * manifest suffix added), even when playback uses a local file, and it is the key for Aria
     * task lookups, downloads and the floating player.
     */
    private static String playUrl;
    /**
     * Assigned in initPlayer; nearly every method dereferences it, so initPlayer must run before
     * playVideo or any lifecycle callback that uses it.
     */
    public WatchVideoPlayer videoPlayer;
    public OrientationUtils orientationUtils;
    public View mobileDataTips;
    /**
     * Set true only in onPrepared; gates the rotation handling in onConfigurationChanged and the
     * release in onDestroy.
     */
    private boolean prepared;
    /**
     * Rebuilt by each playVideo call and null before the first call; startDownload and the
     * floating player reuse the same Authorization header.
     */
    private  Map<String, String> headers;

    private String coverUrl;
    private String videoTitle;
    private String videoId;
    private int screenWide, screenHigh;
    private long videoDuration;
    private long size;
    private String proId;//项目id
    private String expireTime;//过期时间
    private int payCondition;
    /**
     * Whole seconds, rewritten by the progress listener from the position in milliseconds.
     */
    private int playbackSeconds;
    private boolean paused;
    /**
     * Carries the delayed fullscreen enable posted in onPrepared; its callbacks are cleared in
     * onDestroy.
     */
    private Handler handler=new Handler();//用于全屏时，延时放开
    private DownloadActionListener downloadListener;
    private int floatMode;

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public int getLayoutId() {
        // Returns 0 instead of a layout resource id.
        return 0;
    }

    public void initPlayer() {
        // Any existing floating window is cleared before this screen's player is bound.
        FloatWindowManager.clear();
        videoPlayer = findViewById(R.id.gsy_video_player);

        //初始化隐藏播放器控制栏，等检查到资源可以播放时，在修改为显示
        videoPlayer.showControls(false);

        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Rotation stays off until onPrepared enables it, so the screen does not turn before a
        // video is ready.
        orientationUtils.setEnable(false);
    }


    public int getPlaybackSeconds() {
        return playbackSeconds;
    }

    public void setPlaybackSeconds(int playbackSeconds) {
        this.playbackSeconds = playbackSeconds;
    }

    /**
     * 开始播放视频
     *
     * @param url              视频地址
     * @param mToken           请求头Authorization使用的token
     * @param playbackSeconds  开始播放的位置
     * @param videoId          视频id
     * @param coverUrl         封面图
     * @param videoTitle       视频标题
     * @param videoDuration    视频总时长
     * @param screenWide       视频宽
     * @param screenHigh       视频高
     * @param size             视频大小
     * @param proId            项目id
     * @param payCondition     付费条件
     * @param expireTime       视频过期时间
     * @param floatMode        浮窗样式
     */
    public void playVideo(String url, String mToken, long playbackSeconds, String videoId, String coverUrl,
                          String videoTitle, long videoDuration, int screenWide, int screenHigh, long size,
                          String proId, int payCondition, String expireTime, int floatMode) {
        // Each call builds a fresh map, so headers from an earlier video are not carried into the
        // next one.
        this.headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mToken);

        //以manifest结尾的地址需要加上(format=m3u8-aapl-v3)
        String videoRealUrl = url;
        // For example, a URL ending "…/manifest" becomes "…/manifest(format=m3u8-aapl-v3)"; any
        // other ending is used unchanged.
        if (url.endsWith("manifest")) {
            videoRealUrl = url + "(format=m3u8-aapl-v3)";
        }

        // Stored before any local-file substitution, so download lookups and the floating player
        // always use the network form.
        playUrl =videoRealUrl;
        boolean taskExists = Aria.download(this).taskExists(playUrl);

        if (taskExists) {
            DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(videoRealUrl);
            // Only a complete download switches to the local file; an unfinished task still
            // streams the network URL, but through the Ijk player and proxy cache.
            if (entity.isComplete()) {
                String filePath = entity.getFilePath();
                videoRealUrl = (filePath.startsWith("/") ? "file://" : "file:/") + filePath;
            }

            // 用于播放本地缓存
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            CacheFactory.setCacheManager(ProxyCacheManager.class);

        } else {
            // 用于播放网络缓存
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        }

        this.videoId = videoId;
        this.coverUrl = coverUrl;
        this.videoTitle = videoTitle;
        this.videoDuration = videoDuration;
        this.screenWide = screenWide;
        this.screenHigh = screenHigh;
        this.size = size;
        this.proId = proId;
        this.payCondition = payCondition;
        this.expireTime = expireTime;
        this.floatMode = floatMode;
        // The expiry update runs only when checkSubscribed returns false; the same check gates
        // resuming in onResume and downloading in onClick.
        if(!videoPlayer.checkSubscribed()) {
            PremiereHelper.updateExpireTime(context, payCondition, playUrl, expireTime);
        }

        // The ImageView is created here and passed to the builder as the thumbnail that shows the
        // cover image.
        ImageView imageView = new ImageView(this);
        ImageUtils.loadImageWithDefault(imageView, coverUrl);

        //增加封面
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setRotateWithSystem(false)
                .setShowFullAnimation(false)
                .setAutoFullWithSize(true)
                .setNeedLockFull(false) //不添加锁屏图标
                .setUrl(videoRealUrl)
                .setMapHeadData(headers)
                .setCacheWithPlay(!taskExists)
                .setSeekOnStart(playbackSeconds)//设置从指定位置开始播放
                .setFullMenuClickListener(this)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        Debuger.printfError("***** onPrepared **** " + objects[0]);
                        Debuger.printfError("***** onPrepared **** " + objects[1]);
                        super.onPrepared(url, objects);
                        // Once the media is prepared, auto-rotation is turned on and the prepared
                        // flag allows rotation handling and release. The fullscreen button is
                        // enabled 500 ms later through the field handler, so onDestroy can cancel
                        // it.
                        orientationUtils.setEnable(true);
                        prepared = true;
                        handler.postDelayed(this::enableFullscreenDelayed, 500);
                    }

                    private void enableFullscreenDelayed() {
                        setFullscreenEnabled(true);
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);

                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);

                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);
                        // Leaving fullscreen forces portrait and binds the progress listener to
                        // videoPlayer again.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                        bindProgressListener();
                    }

                    @Override
                    public void onClickStartIcon(String url, Object... objects) {
                        super.onClickStartIcon(url, objects);
                        // Controls are hidden from initPlayer onward, so the first tap on start is
                        // what shows them.
                        videoPlayer.showControls(true);
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        if (orientationUtils != null) {
                            // While the screen is locked, auto-rotation is off; unlocking turns it
                            // back on.
                            orientationUtils.setEnable(!lock);
                        }
                    }
                })
                .build(videoPlayer);

        bindProgressListener();

        videoPlayer.setMenuListener(this);
        videoPlayer.setLinkScroll(true);
        videoPlayer.getBackButton().setOnClickListener(this::onBackClick);
        // Converts the stored seconds to milliseconds, for example 42 becomes 42000.
        videoPlayer.seekTo(this.playbackSeconds * 1000);
        checkNetworkAndPlay();
        // The fullscreen button stays disabled until 500 ms after onPrepared.
        setFullscreenEnabled(false);

    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Replaces any earlier listener. Each tick saves the position and forwards the values to the
     * player's own progress handling. It is called from playVideo, onQuitFullscreen and onResume.
     */
    public void bindProgressListener() {
        videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                // Integer division drops the fraction, for example 125999 ms becomes 125 seconds.
                playbackSeconds = currentPosition / 1000;
                videoPlayer.onPlayProgress(progress,secProgress,currentPosition, duration);
            }
        });
    }

    private void setFullscreenEnabled(boolean enabled) {
        videoPlayer.getFullscreenButton().setEnabled(enabled);
        videoPlayer.getFullscreenButton().setClickable(enabled);
    }

    /**
     * Case trace: when ap is 2, playback always starts; when nt is 1 and ap is 1, it starts; when
     * nt is 2 and ap is 1, the tip is shown. Any other pair, for example ap 0, starts nothing and
     * leaves the controls hidden.
     */
    private void checkNetworkAndPlay() {
        int nt = DeviceUtils.getNetworkType(this);
        int ap = WatchSp.getInstance().getAutoPlay();
        if (nt == 2 && ap == 1) {
            //移动网络下不自动播放，显示提示
            mobileDataTips.setVisibility(View.VISIBLE);
            videoPlayer.showControls(false);
            videoPlayer.getStartButton().setVisibility(View.GONE);
        } else if (ap == 2 || nt == 1 && ap == 1) {
            //一直自动播放，或网络类型为1时开始播放
            videoPlayer.showControls(true);
            videoPlayer.startPlayLogic();
        }
    }

    @Override
    public void initViews() {
        // Must be assigned before playVideo, because checkNetworkAndPlay reads it.
        mobileDataTips = findViewById(R.id.root_mobile_data_tips);
        findViewById(R.id.btn_play_mobile_data).setOnClickListener(this::onPlayMobileDataClick);

        // Cancel hides the tip and restores the start button and controls without starting
        // playback.
        findViewById(R.id.btn_cancel_mobile_data)
                .setOnClickListener(this::setTranslucentStatusBar);
    }

    /**
     * Lets the user start playback on mobile data after the tip: it hides the tip, restores the
     * start button and controls, then starts.
     */
    private void onPlayMobileDataClick(View view) {
        mobileDataTips.setVisibility(View.GONE);
        videoPlayer.getStartButton().setVisibility(View.VISIBLE);
        videoPlayer.showControls(true);
        videoPlayer.startPlayLogic();
    }

    private void setTranslucentStatusBar(View view) {
        mobileDataTips.setVisibility(View.GONE);
        videoPlayer.getStartButton().setVisibility(View.VISIBLE);
        videoPlayer.showControls(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.img_more) {
            // A user whose KYC value is "0" is sent to visitor login through LiveBus instead of
            // seeing the menu.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            showMoreMenu();
        } else if (v.getId() == R.id.video_unknown) { //浮窗
            //无悬浮窗权限时先申请权限
            if (!FloatWindowPermission.hasPermission(this)) {
                // Without overlay permission, it asks for permission and passes delayShowFloat as
                // the follow-up, then returns without switching.
                FloatWindowPermission.requestPermission(this.context, this::delayShowFloat);
                return;
            }
            switchToFloatPlayer();
        } else if (v.getId() == R.id.video_download) {
            // Download goes through three checks in order: the visitor check, the subscription
            // check, then an existing task, which only notifies the listener.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (videoPlayer.checkSubscribed()) {
                videoPlayer.showSubscribeTip();
                return;
            }
            if (Aria.download(this).taskExists(playUrl)) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart();
                }
            } else {
                // For a new download, no connection shows a message, mobile data asks for
                // confirmation first, and Wi-Fi starts at once.
                boolean isNetWorkOk = NetInfoUtil.isNetworkConnected(context);
                if (!isNetWorkOk) {
                    DialogHelper.showMessage(context, StringUtils2.getString(R.string.watch_tip_no_network_connection_now));
                } else {
                    if (!NetInfoUtil.isWifiConnected(context)) {
                        DialogHelper.showConfirmWithCallback(activity, StringUtils2.getString(R.string.watch_tip_under_mobile_data), new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                startDownload();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        startDownload();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the overlay permission screen: runs the float window's retry (delayShowFloat)
        FloatWindowPermission.onActivityResult(this, requestCode, resultCode, data);
    }

    private void delayShowFloat() {
        // Waits 500 ms before checking the permission again.
        new Handler().postDelayed(this::startFloatPlayback, 500);
    }

    private void startFloatPlayback() {
        // If permission is still missing, the explanatory dialog is shown; from there the user can
        // retry or cancel.
        if (!FloatWindowPermission.hasPermission(context)) {
            showFloatPermissionDialog();
        } else {
            switchToFloatPlayer();
        }
    }

    //显示 更多操作选项菜单
    public void showMoreMenu() {
        // May be null if no detail is loaded yet. The report item (extra 0) is always present.
        HomeVideoListResultEntity video = viewModel.getVideoDetailLiveData().getValue();
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        items.add(DialogBottom.createItem(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_ctrl_moment_report), 0, R.drawable.post_icon_dialog_report));
        // Only the owner of a live video gets the edit item (extra 1) and the notification toggle
        // (extra 3).
        if (video != null && video.isLive() && TextUtils.equals(video.getUserInfo().getFendanoId(), UserCookies.getUserInfo().getUserId())) {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_txt_edit_watch), 1, R.drawable.icon_edit_post));
            int isNotify = video.getIsNotify();
            // When isNotify is 0, the item offers turning notifications off; when it is 1, turning
            // them on. Any other value adds no toggle.
            if (isNotify == 0) {
                items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_watch_turn_off_notification), 3, R.drawable.post_icon_close_notification));

            } else if (isNotify == 1) {
                items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_watch_turn_on_notification), 3, R.drawable.post_icon_open_notification));
            }
        }
        DialogBottom dialogBottom = new DialogBottom(activity, items);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int position) {
                // The extra values 0, 1 and 3 match the ids given to the items above.
                if ((int) item.extra == 0) {
                    if (video != null) {
                        FeedBackActivity.openFeedbackOrReport(context, 11, video.getVideoId());
                    }
                } else if ((int) item.extra == 1) { //跳转到编辑
                    String cover = "";
                    // The cover is passed only when liveState is not 1; otherwise it stays an
                    // empty string.
                    if (video != null && video.getLiveState() != 1) {
                        cover = video.getCover();
                    }
                    // The edit item exists only when video was non-null as the menu was built, and
                    // this captured local cannot change, so video is non-null here.
                    LiveDetailsEditActivity.start(context, 1, video.getUserInfo().getHead(), video.getUserInfo().getFendanoId(), video.getUserInfo().getName(),
                            video.getPermission(), video.getTitle(), video.getTime(), video.getLiveId(), "", 0, cover);
                } else if ((int) item.extra == 3) { //关闭或打开通知
                    if (video != null) {
                        // Sends the current isNotify value, so the view model receives the state
                        // being switched from.
                        viewModel.updateNotify(video.getVideoId(), video.getIsNotify());
                    }
                }
            }
        });
        dialogBottom.show();
    }

    private void switchToFloatPlayer() {
        // Position in milliseconds, so the floating player continues from the same point.
        long milliseconds = videoPlayer.getGSYVideoManager().getCurrentPosition();
        FloatPlayerView floatPlayerView = new FloatPlayerView(getApplicationContext(), playUrl, headers, videoId, milliseconds, coverUrl,
                PremiereHelper.isPremiere(payCondition),floatMode);

        int screenW;
        int screenH;

        // In fullscreen, the screen height is used as the width and the screen width as the
        // height.
        if (videoPlayer.isIfCurrentIsFullscreen()) {
            screenW = hubert.guide.util.ScreenUtils.getScreenHeight(context);
            screenH = hubert.guide.util.ScreenUtils.getScreenWidth(context);
        } else {
            screenW = hubert.guide.util.ScreenUtils.getScreenWidth(context);
            screenH = hubert.guide.util.ScreenUtils.getScreenHeight(context);
        }

        //视频宽小于高
        if (screenWide < screenHigh) {
            screenW = hubert.guide.util.ScreenUtils.getScreenWidth(context);
            screenH = hubert.guide.util.ScreenUtils.getScreenHeight(context);
        }

        int offsetX;
        int offsetY;
        // For example, with screenW 1080 and screenH 2340, a landscape video gets x 432, y 324,
        // width 864 and height 702. A portrait video gets x 324 and y 432. Both offsets come from
        // screenW.
        if (screenWide < screenHigh) {
            offsetX = (int) (screenW * 0.3f);
            offsetY = (int) (screenW * 0.4f);
        } else {
            offsetX = (int) (screenW * 0.4f);
            offsetY = (int) (screenW * 0.3f);
        }
        int x = offsetX;
        int y = offsetY;
        int width = (int) (screenW * 0.8f);
        int height = (int) (screenH * 0.3f);

        FloatWindowManager.with(getApplicationContext())
                .setView(floatPlayerView)
                .setX(x)
                .setY(y)
                .setWidth(width)  //窗口宽
                .setHeight(height) //窗口高
                .setGravity(Gravity.LEFT)
                .setExcluded(false, new Class[]{})
                .setAnimation(500, new BounceInterpolator()) //显示隐藏动画
                .build();
        FloatWindowManager.getInstance().show();
        // After the floating window is shown, this activity finishes.
        finish();
    }

    public void setDownloadListener(DownloadActionListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * onDownloadStart fires when a task already exists for playUrl; onDownloadCreate fires after
     * startDownload submits a new one.
     */
    public interface DownloadActionListener {
        void onDownloadStart();
        void onDownloadCreate();
    }

    /**
     * Takes the URL, headers and metadata stored by playVideo, serializes the metadata to JSON
     * with Gson into the task's extend field, and saves to "<download dir>/<videoId>.m3u8".
     */
    private void startDownload() {
        HttpOption httpOption = new HttpOption();
        M3U8VodOption m3U8VodOption = new M3U8VodOption();
        m3U8VodOption.generateIndexFile();
        httpOption.addHeaders(headers);
        DownLoadExtendBean downLoadExtendBean = new DownLoadExtendBean();
        downLoadExtendBean.setHeadAuthorization(headers.get("Authorization"));
        downLoadExtendBean.setVideoCover(coverUrl);
        downLoadExtendBean.setVideoDuration(videoDuration);
        downLoadExtendBean.setVideoId(videoId);
        downLoadExtendBean.setVideoTitle(videoTitle);
        downLoadExtendBean.setVideoUrl(playUrl);
        downLoadExtendBean.setScreenHigh(screenHigh);
        downLoadExtendBean.setScreenWide(screenWide);
        downLoadExtendBean.setSize(size);
        downLoadExtendBean.setProId(proId);
        downLoadExtendBean.setExpireTime(expireTime);
        downLoadExtendBean.setPayCondition(payCondition);

        List<DownloadEntity> runTask = Aria.download(this).getDRunningTask();
        // When Aria already has running tasks, the task is submitted with add(); otherwise it uses
        // create().
        if (runTask != null && runTask.size() > 0) {
            Aria.download(this)
                    .load(playUrl)     //读取下载地址
                    .option(httpOption)//以map形式传递header
                    .m3u8VodOption(m3U8VodOption)//设置vod参数
                    .setFilePath(FileUtils2.getDownloadDir() + "/" + videoId + ".m3u8") //设置文件保存的完整路径
                    .setExtendField(GsonProvider.getGson().toJson(downLoadExtendBean))
                    .add();
        } else {
            Aria.download(this)
                    .load(playUrl)     //读取下载地址
                    .option(httpOption)//以map形式传递header
                    .m3u8VodOption(m3U8VodOption)//设置vod参数
                    .setFilePath(FileUtils2.getDownloadDir().getPath() + "/" + videoId + ".m3u8") //设置文件保存的完整路径
                    .setExtendField(GsonProvider.getGson().toJson(downLoadExtendBean))
                    .create();
        }
        // Called after either submission path.
        if (downloadListener != null) {
            downloadListener.onDownloadCreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Portrait is restored first. If the player was in window fullscreen, backFromWindowFull
        // handles the press and the activity stays open.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes are passed to the player only after prepare and while not paused.
        if (prepared && !paused) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the full-window player when one exists; otherwise it pauses the inline player.
        GSYVideoPlayer activePlayer = getActivePlayer();
        activePlayer.onVideoPause();
        super.onPause();
        paused = true;
    }

    private GSYVideoPlayer getActivePlayer() {
        return null != videoPlayer.getFullWindowPlayer() ? videoPlayer.getFullWindowPlayer() : videoPlayer;
    }

    @Override
    protected void onResume() {
        // When checkSubscribed returns true, the player is not resumed and paused stays true, so
        // onConfigurationChanged ignores rotation.
        if (!videoPlayer.checkSubscribed()) {
            GSYVideoPlayer activePlayer = getActivePlayer();
            activePlayer.onVideoResume(false);
            paused = false;
        }
        bindProgressListener();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if it reached onPrepared. The listener and pending handler
        // callbacks are released regardless.
        if (prepared) {
            GSYVideoPlayer activePlayer = getActivePlayer();
            activePlayer.release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }


    //悬浮窗显示权限
    private void showFloatPermissionDialog() {
        // Confirming asks for permission again, waits 500 ms, then rechecks. If permission is
        // still missing, this dialog reappears, and the cycle repeats until the user grants it or
        // cancels.
        DialogHelper.showDialog(context, 0, StringUtils2.getString(com.belvelio.sasa.common.R.string.com_txt_webview_float_not_enabled_title),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.com_txt_webview_float_not_enabled_tips),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.com_txt_webview_float_not_enabled_confirm),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.com_txt_webview_float_not_enabled_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        FloatWindowPermission.requestPermission(context, this::retryShowFloatAfterDelay);
                    }
                    private void retryShowFloatAfterDelay() {
                        new Handler().postDelayed(this::checkAndShowFloat, 500);
                    }
                    private void checkAndShowFloat() {
                        if (!FloatWindowPermission.hasPermission(context)) {
                            showFloatPermissionDialog();
                        } else {
                            switchToFloatPlayer();
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }


}
