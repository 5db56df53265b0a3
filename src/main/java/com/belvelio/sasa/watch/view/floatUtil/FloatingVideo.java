/*
 * Small GSY video player with a back button that closes the floating window and a fullscreen
 * button that posts the video id and closes it. It also enforces a preview limit for subscription
 * content. preDuration is a limit in seconds, compared with the player position in milliseconds;
 * -1 means no limit. setSubscription, clickStartIcon and the progress listener installed in
 * startPrepare pause the shared GSYVideoManager once the position passes the limit. The UI-state
 * overrides keep the back and fullscreen buttons in step with the library's own controls.
 */
package com.belvelio.sasa.watch.view.floatUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public class FloatingVideo extends NormalGSYVideoPlayer {

    private String videoId;
    private ImageButton fullscreenButton;
    private ImageButton backButton;

    public FloatingVideo(Context context, String videoId) {
        super(context);
        this.videoId = videoId;
    }

    /**
     * Returns the view's own context instead of looking up an Activity. init and showWifiDialog
     * use it for resources, the audio service and the dialog.
     */
    @Override
    protected Context getActivityContext() {
        return getContext();
    }

    @Override
    protected void showWifiDialog() {
        // With no network there is nothing to warn about, so playback starts at once and no dialog
        // is shown.
        if (!NetworkUtils.isAvailable(mContext)) {
            startPlayLogic();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setMessage(getResources().getString(com.shuyu.gsyvideoplayer.R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(com.shuyu.gsyvideoplayer.R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayLogic();
            }
        });
        builder.setNegativeButton(getResources().getString(com.shuyu.gsyvideoplayer.R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // An overlay window type lets the dialog show from a non-Activity context.
        // TYPE_APPLICATION_OVERLAY is required from API 26 and TYPE_SYSTEM_ALERT is used before
        // that; both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
    }

    @Override
    protected void clickStartIcon() {

        // Past the preview limit, a tap on start pauses instead of resuming: with preDuration 30
        // and the position at 31000 ms the video stays paused. Without a subscription, with
        // preDuration -1, or below the limit, the library's normal start/pause handling runs.
        if (isSubscribe) {
            if (preDuration != -1 && preDuration * 1000 < GSYVideoManager.instance().getCurrentPosition()) {
                GSYVideoManager.onPause();
            } else {
                super.clickStartIcon();
            }
        } else {
            super.clickStartIcon();
        }
    }

    public FloatingVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_floating_video;
    }

    @Override
    protected void startPrepare() {
        // Whichever view currently listens on the shared manager gets onCompletion before this
        // view registers itself, so only one view drives the manager at a time.
        if (getGSYVideoManager().listener() != null) {
            getGSYVideoManager().listener().onCompletion();
        }
        getGSYVideoManager().setListener(this);
        // Every progress tick checks the preview limit and pauses once the position passes
        // preDuration seconds, for example after 30000 ms when preDuration is 30.
        setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                if (isSubscribe && preDuration != -1 && currentPosition > preDuration * 1000) {
                    GSYVideoManager.onPause();
                }
            }
        });
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        // Transient audio focus is requested before prepare; onAutoCompletion and onCompletion
        // both abandon it.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mBackUpPlayingBufferState = -1;
        // mCache and mCachePath come from the option builder, where FloatPlayerView set
        // cache-with-play.
        getGSYVideoManager().prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, null);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    /**
     * At the natural end of playback this shows the complete state and removes the video surface.
     * Unless fullscreen, it clears the manager's last-listener link; then it releases audio focus
     * and network tracking. onAutoComplete is reported only while this view is still the manager's
     * current listener. Unlike onCompletion, the manager's main listener is left in place.
     */
    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);

        mSaveChangeViewTIme = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();

        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onAutoComplete");
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    /**
     * Also invoked from startPrepare on whichever view held the manager before. It returns to the
     * normal state and removes the surface. Unless fullscreen, it unbinds this view as listener
     * and last listener. It zeroes the recorded video size and releases audio focus and network
     * tracking.
     */
    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);

        mSaveChangeViewTIme = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);

        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();

    }

    /**
     * Replaces the library's init with this view's layout and controls. The back button closes the
     * floating window and releases all players. The fullscreen button does the same only when
     * videoId is not empty, after posting videoId on the watch_video_full_screen LiveBus channel.
     * Rapid repeat taps on either button are ignored.
     */
    @Override
    protected void init(Context context) {

        if (getActivityContext() != null) {
            this.mContext = getActivityContext();
        } else {
            this.mContext = context;
        }

        initInflate(mContext);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                FloatWindowManager.close();
                GSYVideoManager.releaseAllVideos();
            }

            @Override
            protected void onRapidClick(View v) {
                // Do nothing
            }
        });

        fullscreenButton = findViewById(R.id.iv_fullscreen);
        fullscreenButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // videoId is read at tap time, not when the listener is attached.
                if (StringUtils2.isNotEmpty(videoId)) {
                    LiveBus.getInstance().post("watch_video_full_screen", videoId);
                    FloatWindowManager.close();
                    GSYVideoManager.releaseAllVideos();
                }
            }

            @Override
            protected void onRapidClick(View v) {
                // Do nothing
            }
        });


        mThumbImageViewLayout = (RelativeLayout) findViewById(com.shuyu.gsyvideoplayer.R.id.thumb);
        mLoadingProgressBar = findViewById(com.shuyu.gsyvideoplayer.R.id.loading);
        mTextureViewContainer = (ViewGroup) findViewById(R.id.surface_container);
        // Re-applying the current pause or playing state refreshes the state UI, and the overrides
        // below show the buttons again as part of it. Returning false lets the touch go on to
        // other handlers.
        mTextureViewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (getCurrentState() == CURRENT_STATE_PAUSE) {
                    setStateAndUi(CURRENT_STATE_PAUSE);
                } else if (getCurrentState() == CURRENT_STATE_PLAYING) {
                    setStateAndUi(CURRENT_STATE_PLAYING);
                }
                return false;
            }
        });
        mStartButton = findViewById(R.id.start);

        // In the layout editor, the setup that needs real screen metrics and the audio service is
        // skipped.
        if (isInEditMode())
            return;
        mScreenWidth = getActivityContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getActivityContext().getResources().getDisplayMetrics().heightPixels;

        mAudioManager = (AudioManager) getActivityContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mStartButton = findViewById(com.shuyu.gsyvideoplayer.R.id.start);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();

        // While preparing, buffering or in error, the back and fullscreen buttons stay visible
        // even when the library hides its widgets, so the window can still be closed. In other
        // states they hide with the rest.
        if (mCurrentState == CURRENT_STATE_PREPAREING ||
                mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START ||
                mCurrentState == CURRENT_STATE_ERROR) {
            setControlsVisible(true);
        } else {
            setControlsVisible(false);
        }
    }

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        setControlsVisible(true);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        setControlsVisible(true);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setControlsVisible(true);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setControlsVisible(true);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setControlsVisible(true);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setControlsVisible(true);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setControlsVisible(true);
    }

    /**
     * Back and fullscreen always share one visibility state.
     */
    private void setControlsVisible(boolean visible) {
        fullscreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isShowNetConfirm() {
        return false;
    }

    /**
     * Stores the preview settings and pauses the shared player at once if its position is already
     * past the limit, for example preDuration 10 with the manager at 12000 ms. The position is
     * read from the shared GSYVideoManager, so it reflects whatever that manager holds at the time
     * of the call.
     */
    public void setSubscription(boolean subscribe, int preDuration) {
        isSubscribe = subscribe;
        this.preDuration = preDuration;

        if (this.preDuration != -1 && preDuration * 1000 < GSYVideoManager.instance().getCurrentPosition()) {
            GSYVideoManager.onPause();
        }
    }
}
