/*
 * Plays a finished or partial download full-screen, starting from the Aria task id passed in the
 * intent. initViews parses the task's JSON extra into downloadBean and asks the view model for the
 * video's details. Each detail emission reaches bindVideo, which picks a resume time and calls
 * playVideo with the bean's URL, cover and title. playVideo swaps in the local file when the task
 * is complete and configures the GSY player. The progress listener keeps seekPosition in seconds
 * for onPause to report, and a playback error posts the task id on LiveBus under
 * "watch_video_download_again" before closing.
 */
package com.belvelio.sasa.watch.business.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.DownLoadExtendBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.view.floatUtil.FloatWindowManager;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

/**
 * 播放离线视频
 */
public class VideoDetailDownloadActivity extends BaseWatchActivity<VideoDetailViewModel> {

    public NormalGSYVideoPlayer videoPlayer;
    public OrientationUtils orientationUtils;
    /**
     * Playback position in whole seconds. bindVideo sets it from watch history and the progress
     * listener updates it. playVideo multiplies it by 1000 to seek, and onPause reports it.
     */
    private int seekPosition;
    /**
     * Extra data parsed from the Aria entity's string. It supplies the URL, cover and title that
     * bindVideo passes to playVideo.
     */
    private DownLoadExtendBean downloadBean;
    /**
     * Aria task id from the "ariaId" extra, or 0 when that extra is absent. It is posted on
     * LiveBus when playback fails.
     */
    private long downloadId;
    private String videoId;

    /**
     * Same as startWithProgress with 0 for both total and progress.
     */
    public static void start(Context context, long ariaId) {
        startWithProgress(context, ariaId, 0, 0);
    }

    public static void startWithProgress(Context context, long ariaId, long total, long progress) {
        Intent intent = new Intent(context, VideoDetailDownloadActivity.class);
        intent.putExtra("ariaId", ariaId);
        intent.putExtra("total", total);
        intent.putExtra("progress", progress);
        context.startActivity(intent);
    }

    /**
     * Dismisses any floating window before binding the player view. Auto-rotation starts disabled
     * and is enabled only in onPrepared or when the lock is released.
     */
    public void initPlayer() {
        FloatWindowManager.dismiss();
        videoPlayer = (NormalGSYVideoPlayer) findViewById(R.id.gsy_video_player);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        orientationUtils.setEnable(false);
    }

    @Override
    public void initData() {
        super.initData();
        // requestWindowFeature only takes effect if it runs before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemUi() {
        int uiFlags;
        // SYSTEM_UI_FLAG_IMMERSIVE exists from API 19, so older devices fall back to LOW_PROFILE
        // with the same hide flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // Any exception from setting the flags is swallowed, so the window simply keeps its system
        // bars.
        try {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } catch (Exception ignore) {
        }
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_download_detail;
    }

    @Override
    public void initViews() {
        initPlayer();
        // The Aria entity's string holds the JSON that becomes downloadBean.
        downloadId = getIntent().getLongExtra("ariaId", 0);
        DownloadEntity downloadEntity = Aria.download(this).getDownloadEntity(downloadId);
        String str = downloadEntity.getStr();
        downloadBean = GsonProvider.getGson().fromJson(str, DownLoadExtendBean.class);
        // If parsing yields null, no detail fetch starts here, so bindVideo and playback never run
        // from this path.
        if (downloadBean != null) {
            videoId = downloadBean.getVideoId();
            loadVideoDetail(videoId);
        }
        hideSystemUi();
    }

    private void loadVideoDetail(String videoId) {
        viewModel.fetchVideoDetail(videoId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Every emission rebinds and restarts playback.
        viewModel.getVideoDetailLiveData().observe(this, this::bindVideo);
    }

    /**
     * The resume time is used only when break-point play is on and the detail has history. getProc
     * is in seconds, so proc 95 gives playTime 95000 ms and seekPosition 95. With null data or no
     * history, playTime is 0, but seekPosition keeps any earlier value.
     */
    private void bindVideo(HomeVideoListResultEntity data) {
        long playTime = 0;
        if (data != null) {
            if (WatchSp.getInstance().isBreakPointPlay() && data.getVideoHistory() != null) {
                playTime = data.getVideoHistory().getProc() * 1000L;
                setSeekPosition((int) data.getVideoHistory().getProc());
            }
        }
        playVideo(downloadBean.getVideoUrl(), downloadBean.getVideoCover(), playTime, downloadBean.getVideoTitle());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void playVideo(final String url, String coverUrl, long playTime, String videoTitle) {
        // URLs ending in "manifest" get "(format=m3u8-aapl-v3)" appended before the Aria lookup,
        // so the task must have been stored under that suffixed key.
        String finalUrl = url;
        if (finalUrl.endsWith("manifest")) {
            finalUrl += "(format=m3u8-aapl-v3)";
        }
        if (Aria.download(this).taskExists(finalUrl)) {
            DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(finalUrl);
            if (entity.isComplete()) {
                String filePath = entity.getFilePath();
                finalUrl = (filePath.startsWith("/") ? "file://" : "file:/") + filePath;
            }

            DownLoadExtendBean bean = GsonProvider.getGson().fromJson(entity.getStr(), DownLoadExtendBean.class);
            int hight = bean.getScreenHigh();
            int wide = bean.getScreenWide();
            // Orientation follows the screen size stored with the download; equal sides fall to
            // portrait.
            if (wide > hight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // These are static factory settings, so they also apply to players created later in
            // the process. They are only changed when an Aria task exists for the URL.
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            CacheFactory.setCacheManager(ProxyCacheManager.class);
        }

        //增加封面
        ImageView imageView = new ImageView(this);
        ImageUtils.loadImageWithDefault(imageView, coverUrl);

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // setSeekOnStart takes milliseconds, which is why bindVideo multiplied proc by 1000.
        gsyVideoOption.setThumbImageView(imageView)
                .setVideoTitle(videoTitle)
                .setIsTouchWiget(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setAutoFullWithSize(true)
                .setRotateWithSystem(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setUrl(finalUrl)
                .setCacheWithPlay(false)
                .setSeekOnStart(playTime)
                .setFullMenuClickListener(VideoDetailDownloadActivity.this)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        Debuger.printfError("***** " + "onPrepared" + " **** " + objects[0]);
                        Debuger.printfError("***** " + "onPrepared" + " **** " + objects[1]);
                        super.onPrepared(url, objects);
                        // Rotation is enabled only once the media is prepared.
                        orientationUtils.setEnable(true);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Debuger.printfError("***** " + "onEnterFullscreen" + " **** " + objects[0]);
                        Debuger.printfError("***** " + "onEnterFullscreen" + " **** " + objects[1]);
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
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** " + "onQuitFullscreen" + " **** " + objects[0]);
                        Debuger.printfError("***** " + "onQuitFullscreen" + " **** " + objects[1]);
                        // Leaving full screen restores the portrait layout through
                        // orientationUtils.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        // The failing task id goes out on LiveBus so a listener can download it
                        // again, then the screen closes.
                        LiveBus.getInstance().post("watch_video_download_again", downloadId);
                        finish();
                    }
                }).setLockClickListener(this::onLockChanged)
                .setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) ->
                        onProgressChanged(progress, secProgress, currentPosition, duration)).build(videoPlayer);

        videoPlayer.getFullscreenButton().setVisibility(View.GONE);

        //设置返回按钮
        videoPlayer.getBackButton().setOnClickListener(this::setTranslucentStatusBar);

        // seekPosition is in seconds, so 95 seeks to 95000 ms. This runs in addition to the
        // seek-on-start value.
        videoPlayer.seekTo(seekPosition * 1000);

        //开始播放
        videoPlayer.startPlayLogic();

    }

    /**
     * Locking the controls disables auto-rotation, and unlocking enables it again.
     */
    private void onLockChanged(View view, boolean lock) {
        if (orientationUtils != null) {
            orientationUtils.setEnable(!lock);
        }
    }


    private void onProgressChanged(int progress, int secProgress, int currentPosition, int duration) {
        // Integer division truncates, so 12345 ms is stored as 12.
        this.seekPosition = currentPosition / 1000;
    }

    /**
     * The player's back button closes the screen through onBackPressed, which calls finish.
     */
    private void setTranslucentStatusBar(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All GSY players are released before the orientation listener is detached.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player, then reports the video id, the detail's duration and seekPosition in
        // seconds. Nothing is reported until the detail LiveData holds a value.
        GSYVideoManager.onPause();
        if (viewModel != null) {
            if (viewModel.getVideoDetailLiveData().getValue() != null)
                viewModel.reportWatchProgress(videoId, viewModel.getVideoDetailLiveData().getValue().getDuration(), getSeekPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }
}
