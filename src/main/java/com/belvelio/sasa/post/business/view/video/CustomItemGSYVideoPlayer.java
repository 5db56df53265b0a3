/*
 * A list-item video player that hides the title and back button, adds a mute toggle and can refuse
 * to start. The mute flag lives on the shared GSYVideoManager instance, and updateStartImage
 * redraws the mute icon from it. Taps on the player surface go to an optional DetailCallback.
 * applySubscribeLimit and the progress listener set in startPrepare pause playback past a preview
 * length, using the inherited isSubscribe and preDuration fields.
 */
package com.belvelio.sasa.post.business.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvelio.sasa.common.gsyvideoplayer.BaseNormalGSYVideoPlayer;
import com.belvelio.sasa.common.gsyvideoplayer.MobileDataPlayHelper;
import com.belvelio.sasa.post.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class CustomItemGSYVideoPlayer extends BaseNormalGSYVideoPlayer {
    private ImageButton muteButton;
    private RelativeLayout rootLayout;
    private DetailCallback detailCallback;
    /**
     * When false, clickStartIcon ignores taps on the start icon; it starts out true.
     */
    private boolean canPlay = true;  //控制是否可播放

    /**
     * Each constructor calls initViews only after super returns, since initViews looks up and uses
     * views of the layout named by getLayoutId.
     */
    public CustomItemGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initViews();
    }

    public CustomItemGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomItemGSYVideoPlayer(Context context) {
        super(context);
        initViews();
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public void setCallback(DetailCallback callback) {
        this.detailCallback = callback;
    }

    @Override
    public int getLayoutId() {
        // This layout must hold btn_custom_mute and rl_relativeLayout, which are used without null
        // checks.
        return R.layout.video_layout_standard_item;
    }

    @Override
    protected void updateStartImage() {
        // Only CURRENT_STATE_PLAYING shows the pause icon; CURRENT_STATE_ERROR and every other state show the
        // play icon.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.post_icon_video_pause_normal);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.post_icon_video_play_normal);
            } else {
                imageView.setImageResource(R.drawable.post_icon_video_play_normal);
            }
        }

        // Another player may change the shared mute flag, so each refresh redraws this icon from
        // the current flag.
        refreshMuteIcon();
    }

    @Override
    protected void showWifiDialog() {
        MobileDataPlayHelper.playWithNetworkCheck(mContext, this);
    }

    private void initViews() {
        getTitleTextView().setVisibility(GONE);
        getBackButton().setVisibility(GONE);

        muteButton = findViewById(R.id.btn_custom_mute);
        rootLayout = findViewById(R.id.rl_relativeLayout);
        muteButton.setOnClickListener(this::onMuteClick);
    }

    private void onMuteClick(View view) {
        // Flips the manager-wide mute flag, not one for this view alone, then shows the new state.
        if (!GSYVideoManager.instance().isNeedMute()) {
            GSYVideoManager.instance().setNeedMute(true);
            muteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.post_icon_mute));
        } else {
            GSYVideoManager.instance().setNeedMute(false);
            muteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.post_icon_not_mute));
        }
    }

    public void hideMuteButton() {
        muteButton.setVisibility(GONE);
    }

    @Override
    protected void clickStartIcon() {
        // When canPlay is false the superclass handling is skipped entirely, so the start icon
        // does nothing.
        if (canPlay) {
            super.clickStartIcon();
        }
    }

    @Override
    protected void onClickUiToggle() {
        // After the usual toggle of the controls, each surface tap also asks the callback, when
        // set, to open the detail view.
        super.onClickUiToggle();
        if (detailCallback != null) {
            detailCallback.toGoDetailPlayView();
        }
    }

    public interface DetailCallback {
        void toGoDetailPlayView();
    }

    private void refreshMuteIcon() {
        if (GSYVideoManager.instance().isNeedMute()) {
            muteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.post_icon_mute));
        } else {
            muteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.post_icon_not_mute));
        }
    }

    public void setBackground(int res) {
        rootLayout.setBackground(mContext.getDrawable(res));
    }

    @Override
    protected void startPrepare() {
        super.startPrepare();

        // A new listener replaces the old one on each prepare and reads isSubscribe and
        // preDuration at every tick, so later applySubscribeLimit calls take effect. With
        // preDuration 30 it pauses once the position passes 30000; -1 means no limit.
        setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition,
                                   int duration) {
                if (isSubscribe && preDuration != -1 && currentPosition > preDuration * 1000) {
                    GSYVideoManager.onPause();
                }
            }
        });
    }

    public void applySubscribeLimit(boolean isSubscribe, int preDuration) {
        this.isSubscribe = isSubscribe;
        this.preDuration = preDuration;
        // Checks the position right away, so a player already past the new limit pauses without
        // waiting for the next tick.
        if (preDuration != -1 && GSYVideoManager.instance().getCurrentPosition() > preDuration * 1000) {
            GSYVideoManager.onPause();
        }

    }
}
