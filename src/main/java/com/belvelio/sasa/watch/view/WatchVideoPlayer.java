/*
 * Extends the GSY normal video player with its own control layouts, a volume bar driven by the
 * swipe gesture, an offline notice, and two overlays that pause playback: a subscribe prompt and a
 * spin-and-win prompt. State comes in through applySubscribeState and applySpinWinResult.
 * onPlayProgress, when called with the playback position, compares that position in milliseconds
 * with the configured marks in seconds and shows the matching overlay. While the inherited
 * isSubscribe flag is set, seek dragging and touch gestures are blocked, and pressing start past
 * the preview mark shows the subscribe prompt instead of playing. Clicks on the menu, subscribe
 * and lottery views go to host listeners through ThrottledClickListener handlers. Users whose kyc
 * value is "0" are sent to login through LiveBus, and in full screen the player first returns to
 * the normal window and posts a LiveBus key.
 */
package com.belvelio.sasa.watch.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.SpinWinResultEntity;
import com.belvelio.sasa.watch.business.view.VolumeView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class WatchVideoPlayer extends NormalGSYVideoPlayer {

    private TextView repeatText, subscribeTipsText, subscribeNowText;
    private ConstraintLayout subscribeTipsLayout;
    private boolean linkScroll = false;//非全屏时是否阻止父布局拦截触摸事件
    private VolumeView volumeView;
    private ImageView moreButton, unknownButton,downloadButton;
    private TouchListener touchListener;
    private LinearLayout netTipsLayout;
    private TextView netGotItView;

    //抽奖
    private int spinAndWinDuration;
    /**
     * Read by setSpinAndWinTipView to choose between the spin prompt and the watch prompt. It must
     * be set through applySpinWinResult before that prompt can be shown.
     */
    private SpinWinResultEntity spinWinResult;
    private TextView lotteryText, lotteryWatchText;
    private ConstraintLayout lotteryTipsLayout, lotteryWatchTipsLayout;
    /**
     * Armed by applySpinWinResult and cleared when the prompt appears, so each arming shows the
     * prompt at most once.
     */
    private boolean spinAndWin;

    public interface TouchListener {

        void onTouch(View v);
    }

    public void setOnInterceptOnTouchListener(TouchListener toucheListener) {
        this.touchListener = toucheListener;
    }

    public WatchVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public WatchVideoPlayer(Context context) {
        super(context);
    }

    public WatchVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // mIfCurrentIsFullscreen selects the landscape layout for the full-screen copy of the
        // player and the normal layout otherwise.
        if (mIfCurrentIsFullscreen) {
            return R.layout.view_gsy_video_land;
        } else {
            return R.layout.view_gsy_video_normal;
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        volumeView = findViewById(R.id.volume_view);
        moreButton = findViewById(R.id.img_more);
        unknownButton = findViewById(R.id.video_unknown);
        downloadButton = findViewById(R.id.video_download);
        // Download stays hidden whenever the kids guide is required, and showControls keeps to the
        // same check.
        if (KidsGuidePrefs.getInstance().isGuideRequired()) {
            downloadButton.setVisibility(View.GONE);
        }
        netTipsLayout = findViewById(R.id.ll_net_tips);
        netGotItView = findViewById(R.id.tv_net_got_it);
        netGotItView.setOnClickListener(this::onNetGotIt);
        subscribeTipsText = findViewById(R.id.tv_subscribe_tips);
        subscribeTipsLayout = findViewById(R.id.cl_subscribe_tips);
        repeatText = findViewById(R.id.tv_repeat);
        subscribeNowText = findViewById(R.id.tv_subscribe_now);

        //抽奖
        lotteryTipsLayout = findViewById(R.id.cl_lottery_tips);
        lotteryText = findViewById(R.id.tv_lottery);
        findViewById(R.id.btn_lottery_close).setOnClickListener(this::onLotteryClose);
        //观看
        lotteryWatchTipsLayout = findViewById(R.id.cl_lottery_watch_tips);
        lotteryWatchText = findViewById(R.id.tv_lottery_watch);
        findViewById(R.id.btn_lottery_close_watch).setOnClickListener(this::onLotteryWatchClose);
    }

    private void onNetGotIt(View view) {
        netTipsLayout.setVisibility(View.GONE);
    }

    private void onLotteryClose(View view) {
        lotteryTipsLayout.setVisibility(View.GONE);
        // Closing the prompt resumes playback only when the isSubscribe limit is off; otherwise
        // the video stays paused.
        if (!isSubscribe) {
            onVideoResume();
        }
    }

    private void onLotteryWatchClose(View view) {
        lotteryWatchTipsLayout.setVisibility(View.GONE);
        if (!isSubscribe) {
            onVideoResume();
        }
    }

    public void setSpinAndWinTipView(boolean spinResult) {
        // Precondition: spinWinResult is non-null. Spin-and-win takes priority, and the watch
        // variant is used only when AppConfig.enableBackgroundSync is on.
        if (spinWinResult.isSpinAndWin()) {
            lotteryTipsLayout.setVisibility(spinResult ? View.VISIBLE : View.GONE);
        } else if (spinWinResult.isWatchAndWin() && AppConfig.enableBackgroundSync) {
            lotteryWatchTipsLayout.setVisibility(spinResult ? View.VISIBLE : View.GONE);
        }
    }

    public void setSubscribeTipView(boolean show) {
        // While the limit flag is set, show=true displays the subscribe overlay and hides the
        // "subscribe now" text, and show=false swaps them. When the flag is off, both stay hidden.
        boolean needSubscribe = checkSubscribed();
        if (needSubscribe) {
            subscribeTipsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            subscribeNowText.setVisibility(!show ? View.VISIBLE : View.GONE);
        } else {
            subscribeTipsLayout.setVisibility(View.GONE);
            subscribeNowText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // The pause icon appears only while playing; error and every other state show the play
            // icon.
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(com.belvelio.sasa.post.R.drawable.post_icon_video_pause_normal);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.watch_icon_video_play);
            } else {
                imageView.setImageResource(R.drawable.watch_icon_video_play);
            }
        }
    }

    @Override
    public int getEnlargeImageRes() {
        return R.drawable.video_full_screen;
    }

    /**
     * Uses the same drawable as enlarge, so the full-screen button looks the same in both modes.
     */
    @Override
    public int getShrinkImageRes() {
        return R.drawable.video_full_screen;
    }

    public void showControls(boolean show) {
        getBackButton().setVisibility(show ? VISIBLE : INVISIBLE);
        getTitleTextView().setVisibility(show ? VISIBLE : INVISIBLE);
        getFullscreenButton().setVisibility(show ? VISIBLE : INVISIBLE);
        moreButton.setVisibility(show ? VISIBLE : INVISIBLE);
        // The download button is left alone when the kids guide is required, so it stays hidden as
        // it was set in init.
        if (!KidsGuidePrefs.getInstance().isGuideRequired()) {
            downloadButton.setVisibility(show ? VISIBLE : INVISIBLE);
        }
        unknownButton.setVisibility(show ? VISIBLE : INVISIBLE);
        volumeView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        volumeView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        Debuger.printfLog("GSYVideoPlayer", "onClickUiToggle------");
    }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mBottomContainer.getVisibility() != VISIBLE) {
            mBottomContainer.setVisibility(VISIBLE);
        }
        volumeView.setVisibility(VISIBLE);
        volumeView.setSeekBarVisible(true);
        // Negative percentages from the gesture are clamped to 0; larger values pass through
        // unchanged.
        if (volumePercent < 0) {
            volumePercent = 0;
        }
        volumeView.setProgress(volumePercent);
    }

    @Override
    protected void dismissVolumeDialog() {
        // Only the seek bar is hidden; the volume view itself stays until the UI changes state.
        volumeView.setSeekBarVisible(false);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        volumeView.setVisibility(VISIBLE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        volumeView.setVisibility(INVISIBLE);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();

        // With no connection, the start button is hidden and the offline notice is shown instead.
        // The "got it" view hides the notice again.
        if (!NetInfoUtil.isNetworkConnected(mContext)) {
            setViewShowState(mStartButton, View.INVISIBLE);
            netTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // The cast requires that the full-screen player being closed is also a WatchVideoPlayer.
        // Its progress, volume and brightness dialogs are dismissed before the base class restores
        // the normal view.
        WatchVideoPlayer watchVideoPlayer = (WatchVideoPlayer) gsyVideoPlayer;
        watchVideoPlayer.dismissProgressDialog();
        watchVideoPlayer.dismissVolumeDialog();
        watchVideoPlayer.dismissBrightnessDialog();
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }

    public void setLinkScroll(boolean isLinkScroll) {
        this.linkScroll = isLinkScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (linkScroll) {
            // 如果是全屏则不需要请求获取事件, 如果是非全屏则需要请求获取事件
            if (!this.isIfCurrentIsFullscreen()) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Runs on every intercept check, including moves. The base class's intercept result is
        // then returned unchanged.
        if (touchListener != null) {
            touchListener.onTouch(this);
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setMenuListener(OnClickListener listener) {
        moreButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // A user whose kyc value is "0" is sent to login via LiveBus instead of reaching
                // the host listener; the download button below does the same.
                if (TextUtils.equals(UserCookies.getUserInfo().getKyc(),"0")) {
                    LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR,"");
                } else {
                    listener.onClick(v);
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });

        downloadButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                if (TextUtils.equals(UserCookies.getUserInfo().getKyc(),"0")) {
                    LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR,"");
                } else {
                    listener.onClick(v);
                }

            }

            @Override
            protected void onRapidClick(View v) {

            }
        });

        // The unknown button has no kyc check.
        unknownButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                listener.onClick(v);
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
    }

    public void setSubscribeListener(OnClickListener listener) {

        // A kyc "0" user triggers the login event once and returns before any of the five click
        // handlers is set, so those views stay without these listeners.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(),"0")) {
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR,"");
            return;
        }
        subscribeNowText.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {

                // In full screen the player returns to the normal window and posts a LiveBus key
                // for the host instead of calling listener.
                if (mIfCurrentIsFullscreen) {
                    //退出全屏
                    GSYVideoManager.backFromWindowFull(mContext);
                    LiveBus.getInstance().post("watch_video_full_screen_subscription", "id");
                } else {
                    listener.onClick(v);
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
        repeatText.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                //重播视频
                setSubscribeTipView(false);
                // Replay order: hide the subscribe overlay, zero the progress bar, seek the shared
                // manager to 0, then resume.
                resetProgress();
                GSYVideoManager.instance().seekTo(0L);
                onVideoResume(false);
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });

        subscribeTipsText.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                if (mIfCurrentIsFullscreen) {
                    //退出全屏
                    GSYVideoManager.backFromWindowFull(mContext);
                    LiveBus.getInstance().post("watch_video_full_screen_subscription", "id");
                } else {
                    listener.onClick(v);
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });


        lotteryText.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                if (mIfCurrentIsFullscreen) {
                    //退出全屏
                    GSYVideoManager.backFromWindowFull(mContext);
                    // The spin and watch prompts post the same spin-and-win key when in full
                    // screen.
                    LiveBus.getInstance().post("watch_video_full_screen_spin_and_win", "id");
                } else {
                    listener.onClick(v);
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });

        lotteryWatchText.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                if (mIfCurrentIsFullscreen) {
                    //退出全屏
                    GSYVideoManager.backFromWindowFull(mContext);
                    LiveBus.getInstance().post("watch_video_full_screen_spin_and_win", "id");
                } else {
                    listener.onClick(v);
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
    }

    @Override
    public List<View> getMenuButton() {
        // The list is returned in the order more, download, unknown.
        List<View> list = new ArrayList<>();
        list.add(moreButton);
        list.add(downloadButton);
        list.add(unknownButton);
        return list;
    }

    @Override
    protected void showWifiDialog() {
        // Without any network the confirm dialog is skipped and playback starts directly.
        // Otherwise startPlayLogic runs only after the user confirms, and cancel leaves playback
        // unstarted.
        if (!NetworkUtils.isAvailable(mContext)) {
            showControls(true);
            startPlayLogic();
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivityContext());
        confirmDialog
                .setTitle(StringUtils2.getString(R.string.watch_tip_upload_dialog_title))
                .setContent(StringUtils2.getString(R.string.watch_tip_play_dialog_content))
                .setOkText(StringUtils2.getString(R.string.watch_ctrl_play))
                .setCancelText(StringUtils2.getString(R.string.cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        showControls(true);
                        startPlayLogic();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
        confirmDialog
                .buildDialog()
                .show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seek dragging is ignored entirely while the limit flag is set.
        if (!isSubscribe) {
            super.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!isSubscribe) {
            super.onStopTrackingTouch(seekBar);
        } else {
            // Progress is a 0–100 percentage of the duration in milliseconds. For example,
            // progress 50 on 120000 ms gives 60000; with preDuration 30 (30000 ms) the prompt
            // shows. The seek itself is never applied in this branch.
            int time = seekBar.getProgress() * getDuration() / 100;
            if (preDuration != -1 && time > preDuration * 1000) {
                //超出可预览时长，显示订阅提示
                showSubscribeTip();
            }
        }
    }

    @Override
    protected void clickStartIcon() {
        if (isSubscribe) {
            // -1 means no preview limit. Otherwise pressing start past preDuration seconds shows
            // the prompt instead of playing: with preDuration 30, start is blocked once the
            // position exceeds 30000 ms.
            if (preDuration != -1) {
                long surPlayDuration = GSYVideoManager.instance().getCurrentPosition();
                if (surPlayDuration > preDuration * 1000) {
                    showSubscribeTip();
                } else {
                    super.clickStartIcon();
                }
            } else {
                super.clickStartIcon();
            }
        } else {
            super.clickStartIcon();
        }
    }

    /**
     * Positions and durations passed in are in milliseconds, while preDuration and
     * spinAndWinDuration are in seconds and are scaled by 1000 for the comparisons.
     */
    public void onPlayProgress(int progress, int secProgress, int currentPosition, int duration) {
        if (isSubscribe) {
            if (preDuration != -1) {
                if (currentPosition > preDuration * 1000) {
                    showSubscribeTip();
                }
            }
        }
        if (spinAndWin) {
            if (spinAndWinDuration != -1) {
                // Fires inside the half-second window that starts at the mark: with
                // spinAndWinDuration 10, positions 10000 to 10499 ms trigger it. showSpinAndWinTip
                // then disarms spinAndWin, so later updates inside the window do nothing.
                if (currentPosition >= spinAndWinDuration * 1000 && currentPosition < spinAndWinDuration * 1000 + 500) {
                    showSpinAndWinTip();
                }
            }
        }


    }


    /**
     * Returns the isSubscribe limit flag, which setSubscribeTipView treats as meaning the
     * subscribe prompt applies.
     */
    public boolean checkSubscribed() {
        return isSubscribe;
    }

    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }

    public int getPreDuration() {
        return preDuration;
    }

    public void setPreDuration(int preDuration) {
        this.preDuration = preDuration;
    }

    /**
     * Stores the flag and the preview seconds, turns off touch gestures in normal and full screen
     * while the flag is set, and resets the overlay. It then shows the prompt at once if the
     * current position is already past preDuration seconds.
     */
    public void applySubscribeState(boolean isSubscribe, int preDuration) {
        setSubscribe(isSubscribe);
        //可预览的时长
        setPreDuration(preDuration);
        //设置订阅后是否可以拖动和滑动
        setIsTouchWigetFull(!this.isSubscribe);
        setIsTouchWiget(!this.isSubscribe);
        //初始化设置
        setSubscribeTipView(false);
        long surPlayDuration = GSYVideoManager.instance().getCurrentPosition();
        if (surPlayDuration > preDuration * 1000) {
            showSubscribeTip();
        }
    }

    public void showSubscribeTip() {
        // Pauses through the shared GSYVideoManager, then clears the controls so only the overlay
        // is visible.
        GSYVideoManager.onPause();
        changeUiToClear();
        setSubscribeTipView(true);
    }

    public void showSpinAndWinTip() {
        GSYVideoManager.onPause();
        changeUiToClear();
        setSpinAndWinTipView(true);
        // Disarms the prompt until applySpinWinResult arms it again.
        setSpinAndWin(false);
    }

    public void resetProgress() {
        // Only the visible progress bar is reset; the playback position is moved separately.
        mProgressBar.setProgress(0);
    }

    public void applySpinWinResult(boolean spinAndWin, SpinWinResultEntity spinWinResultEntity) {
        // A null entity returns early and leaves the earlier spin state as it was.
        if (spinWinResultEntity == null) {
            return;
        }

        // State is stored only for spin-and-win, or for watch-and-win when background sync is
        // enabled. The entity's view time in seconds becomes the mark that onPlayProgress checks.
        if (spinWinResultEntity.isSpinAndWin() || (AppConfig.enableBackgroundSync && spinWinResultEntity.isWatchAndWin())) {
            //是否需要抽奖
            setSpinAndWin(spinAndWin);
            //抽奖之前可以预览的时间
            setSpinAndWinDuration(spinWinResultEntity.getViewTimeSecond());
            setSpinWinResultEntity(spinWinResultEntity);
        }
    }


    public boolean isSpinAndWin() {
        return spinAndWin;
    }

    public void setSpinAndWin(boolean spinAndWin) {
        this.spinAndWin = spinAndWin;
    }

    public int getSpinAndWinDuration() {
        return spinAndWinDuration;
    }

    public void setSpinAndWinDuration(int spinAndWinDuration) {
        this.spinAndWinDuration = spinAndWinDuration;
    }

    public SpinWinResultEntity getSpinWinResultEntity() {
        return spinWinResult;
    }

    public void setSpinWinResultEntity(SpinWinResultEntity spinWinResultEntity) {
        this.spinWinResult = spinWinResultEntity;
    }

    /**
     * 隐藏抽奖弹窗
     */
    public void hideLotteryTip() {
        // Only hides the prompt. Unlike the close buttons, this does not resume playback.
        lotteryTipsLayout.setVisibility(GONE);
    }

    public void hideLotteryWatchTip() {
        lotteryWatchTipsLayout.setVisibility(GONE);
    }
}
