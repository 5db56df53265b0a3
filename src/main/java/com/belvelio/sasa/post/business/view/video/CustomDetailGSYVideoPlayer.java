/*
 * A video player view with its own layout that picks the start button icon from the player state,
 * sends the mobile-data prompt through a shared helper, and reports control visibility to an
 * optional listener. The base class calls the UI state methods. Each override runs the base
 * behaviour first, then logs the state, notifies the listener, or both, so the listener hears of a
 * change only after the base class has applied it.
 */
package com.belvelio.sasa.post.business.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvelio.sasa.common.gsyvideoplayer.BaseNormalGSYVideoPlayer;
import com.belvelio.sasa.common.gsyvideoplayer.MobileDataPlayHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.post.R;

public class CustomDetailGSYVideoPlayer extends BaseNormalGSYVideoPlayer {

    /**
     * Hidden is fired from hideAllWidget and changeUiToPlayingClear; shown is fired from the
     * playing, pause and complete states.
     */
    public interface PlaybackListener {
        void onControlsHidden();
        void onControlsShown();
    }

    /**
     * Stays null until setCallback is called; each notify site checks for null, so the player
     * works without a listener.
     */
    private PlaybackListener callback;

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    public CustomDetailGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init();
    }

    public CustomDetailGSYVideoPlayer(Context context) {
        super(context);
        init();
    }

    public CustomDetailGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each constructor calls this after the base class is built; it does nothing.
     */
    private void init(){
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_standard_detail;
    }


    @Override
    protected void updateStartImage() {
        // The type check leaves the icon unchanged when the start button is not an ImageView.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // Only the playing state shows the pause icon; error and every other state show the
            // play icon.
            if(mCurrentState == CURRENT_STATE_PLAYING){
                imageView.setImageResource(R.drawable.post_icon_video_pause_normal);
            }else if(mCurrentState == CURRENT_STATE_ERROR){
                imageView.setImageResource(R.drawable.post_icon_video_play_normal);
            }else{
                imageView.setImageResource(R.drawable.post_icon_video_play_normal);
            }
        }
    }

    /**
     * 移动网络弹出提示
     */
    @Override
    protected void showWifiDialog() {
        // Instead of the base dialog, this passes the context and this player to the helper's
        // network check.
        MobileDataPlayHelper.playWithNetworkCheck(mContext, this);
    }

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        if (callback != null) callback.onControlsHidden();
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        if (callback != null) callback.onControlsHidden();
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToNormal");
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToPreparingShow");
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToPlayingShow");
        if (callback != null) callback.onControlsShown();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToPauseShow");
        if (callback != null) callback.onControlsShown();
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToCompleteShow");
        if (callback != null) callback.onControlsShown();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToCompleteShow();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToError");
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        // Buffering only logs, so the listener gets no call for this state.
        super.changeUiToPlayingBufferingShow();
        LogUtils.logWithTag("CustomDetailGSYVideoPlayer","changeUiToPlayingBufferingShow");
    }
}
