/*
 * A single shared podcast player view built on the GSYVideoPlayer list player, with its own
 * layout, a start button icon chosen by play state, and hooks that pass start-icon updates and
 * touch interception to optional listeners. getInstance creates one instance on the application
 * context, so every caller shares the same view and the same listener fields, and setting a
 * listener replaces the earlier one. showWifiDialog uses a network check to decide whether
 * playback starts at once or waits for the user to confirm in a dialog.
 */
package com.belvelio.fendano.podcast.home.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class PodCastGsyPlayer extends ListGSYVideoPlayer {
    /**
     * The static field holds a View; it is built with the application context, not an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static PodCastGsyPlayer instance;
    /**
     * Optional callback told the current state on each start-icon refresh; when null nobody is
     * told.
     */
    private OnUpdateStartImageListener startImageListener;
    /**
     * Optional callback run on each intercepted touch event; when null the event goes straight to
     * the base class.
     */
    private OnInterceptTouchListener interceptTouchListener;

    /**
     * The synchronized method plus the inner check mean concurrent first calls still create only
     * one instance; later calls return that same object.
     */
    public static synchronized PodCastGsyPlayer getInstance() {
        if (instance == null) {
            synchronized (PodCastGsyPlayer.class) {
                if (instance == null) {
                    instance = new PodCastGsyPlayer(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public void setOnUpdateStartImageListener(OnUpdateStartImageListener listener) {
        startImageListener = listener;
    }

    public void setOnInterceptOnTouchListener(OnInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    public PodCastGsyPlayer(Context context) {
        super(context);
    }

    public PodCastGsyPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.podcast_view_player_normal;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected void updateStartImage() {
        // The listener hears the state before the icon changes, whatever type of view the start
        // button is.
        if (startImageListener != null) {
            startImageListener.updateStartImage(mCurrentState);
        }
        // Only an ImageView start button gets an icon: the playing state shows the pause drawable
        // from the post module, and every other state, error included, shows the play drawable.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(com.belvelio.sasa.post.R.drawable.post_icon_video_pause_normal);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.watch_icon_video_play);
            } else {
                imageView.setImageResource(R.drawable.watch_icon_video_play);
            }
        }
    }

    /**
     * Enlarge and shrink return the same drawable, so the fullscreen button looks the same in both
     * modes.
     */
    @Override
    public int getEnlargeImageRes() {
        return R.drawable.video_full_screen;
    }

    @Override
    public int getShrinkImageRes() {
        return R.drawable.video_full_screen;
    }


    /**
     * INVISIBLE rather than GONE keeps the back button, title and fullscreen button holding their
     * layout space while hidden.
     */
    public void setUiVisible(boolean show) {
        getBackButton().setVisibility(show ? VISIBLE : INVISIBLE);
        getTitleTextView().setVisibility(show ? VISIBLE : INVISIBLE);
        getFullscreenButton().setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        Debuger.printfLog("GSYVideoPlayer", "onClickUiToggle------");
    }

    /**
     * A volume swipe only makes the bottom controls visible; deltaY and volumePercent are not used
     * and no volume dialog is shown.
     */
    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        mBottomContainer.setVisibility(VISIBLE);
    }

    /**
     * The empty body replaces the base behaviour, so the base class never hides the widgets here.
     */
    @Override
    protected void hideAllWidget() {

    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
    }

    @Override
    protected void dismissVolumeDialog() {

    }

    /**
     * On return from fullscreen, the given player is cast to this class and its progress, volume
     * and brightness dialogs are closed before the base class restores the normal view; any other
     * player type would throw ClassCastException.
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        PodCastGsyPlayer podDetailPlayer = (PodCastGsyPlayer) gsyVideoPlayer;
        podDetailPlayer.dismissProgressDialog();
        podDetailPlayer.dismissVolumeDialog();
        podDetailPlayer.dismissBrightnessDialog();
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }

    public void setLinkScroll(boolean linkScroll) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener runs on every intercept call, move events included, and cannot stop the
        // event, because the result always comes from the base class.
        if (interceptTouchListener != null) {
            interceptTouchListener.onIntercept(this);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void showWifiDialog() {
        // When NetworkUtils reports no network, controls are shown and playback starts without
        // asking; otherwise the user must confirm first.
        if (!NetworkUtils.isAvailable(mContext)) {
            setUiVisible(true);
            startPlayLogic();
            return;
        }
        // A dialog needs an activity window, so it uses getActivityContext instead of the
        // application context the shared player was built with.
        final ConfirmDialog dialog = new ConfirmDialog(getActivityContext());
        dialog.setTitle(StringUtils2.getString(R.string.watch_tip_upload_dialog_title))
                .setContent((CharSequence) StringUtils2.getString(R.string.watch_tip_play_dialog_content))
                .setOkText(StringUtils2.getString(R.string.watch_ctrl_play))
                .setCancelText(StringUtils2.getString(R.string.cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        // Controls are shown again before playback starts; cancel only closes the
                        // dialog, so playback stays unstarted.
                        setUiVisible(true);
                        startPlayLogic();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.buildDialog().show();
    }

    public interface OnUpdateStartImageListener {
        /**
         * Receives the GSY state constant, for example CURRENT_STATE_PLAYING.
         */
        void updateStartImage(int CurrentState);
    }

    public interface OnInterceptTouchListener {
        void onIntercept(View view);
    }
}
