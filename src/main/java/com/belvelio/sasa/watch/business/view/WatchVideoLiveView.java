/*
 * Inflates the landscape live-video panel into itself, keeps references to its child views, and
 * switches which status texts and buttons are visible based on the live state of a video entry.
 * Callers get the player container, the connecting layout and the name text so they can fill them.
 * Callers can also attach click listeners to the back, fullscreen and more icons. The fields are
 * set once by the constructor, so every public method relies on construction having finished.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;

/**
 * 直播控制面板view
 *
 */

public class WatchVideoLiveView extends LinearLayout {

    /**
     * Set once in initViews from the inflated layout; a field stays null if the layout lacks that
     * ID.
     */
    private FrameLayout liveFrameLayout;
    private LinearLayout connectingLayout;
    private ImageView backIcon;
    private ImageView fullscreenIcon;
    private TextView liveNumText;
    private TextView liveText;
    private TextView nameText;
    private TextView tipSubtitleText;
    private TextView tipText;
    private ImageView moreIcon;

    public WatchVideoLiveView(Context context) {
        this(context, null);
    }

    public WatchVideoLiveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every other constructor chains here, so each instance inflates the layout and looks up its
     * children exactly once.
     */
    public WatchVideoLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view before initViews is required, because findViewById searches this
        // view's own children.
        LayoutInflater.from(context).inflate(R.layout.view_live_video_land, this, true);
        initViews();
        initExtras();
    }

    private void initViews() {
        liveFrameLayout = (FrameLayout) findViewById(R.id.live_frameLayout);
        connectingLayout = (LinearLayout) findViewById(R.id.lly_connecting_bg);
        nameText = (TextView) findViewById(R.id.tv_name);
        backIcon = (ImageView) findViewById(R.id.back);
        fullscreenIcon = (ImageView) findViewById(R.id.fullscreen);
        liveNumText = (TextView) findViewById(R.id.tv_live_num);
        liveText = (TextView) findViewById(R.id.tv_live);
        tipSubtitleText = (TextView) findViewById(R.id.tv_text_tip_subtitle);
        tipText = (TextView) findViewById(R.id.tv_text_tip);
        moreIcon = (ImageView) findViewById(R.id.img_more);

    }

    /**
     * The bean must not be null. All four status texts are hidden and fullscreen is shown first,
     * so every call starts from the same base. State 0 then shows the live label and count. State
     * 1 shows the two tip texts and hides the connecting layout and fullscreen. Any other value
     * leaves only fullscreen visible.
     */
    public void updateLiveState(HomeVideoListResultEntity watchVideoBean) {
        liveText.setVisibility(GONE);
        liveNumText.setVisibility(GONE);
        tipText.setVisibility(GONE);
        tipSubtitleText.setVisibility(GONE);

        fullscreenIcon.setVisibility(VISIBLE);
        if (watchVideoBean.getLiveState() == 0) {
            liveText.setVisibility(VISIBLE);
            liveNumText.setVisibility(VISIBLE);
        } else if (watchVideoBean.getLiveState() == 1) {
            tipText.setVisibility(VISIBLE);
            tipSubtitleText.setVisibility(VISIBLE);
            connectingLayout.setVisibility(GONE);
            fullscreenIcon.setVisibility(GONE);
        }
    }

    /**
     * Displays the number minus one through StringUtils2.formatCount, so passing 1 shows the
     * formatted 0.
     */
    public void setLiveNumber(int number) {
        if (liveNumText != null) {
            liveNumText.setText(StringUtils2.formatCount(number - 1));

        }
    }

    private void initExtras() {

    }

    /**
     * Gives the same tip-only look as live state 1, but also hides the player container.
     * updateLiveState never makes that container visible again.
     */
    public void showTipView() {
        liveText.setVisibility(GONE);
        liveNumText.setVisibility(GONE);
        liveFrameLayout.setVisibility(GONE);
        connectingLayout.setVisibility(GONE);

        tipText.setVisibility(VISIBLE);
        tipSubtitleText.setVisibility(VISIBLE);
        connectingLayout.setVisibility(GONE);
        fullscreenIcon.setVisibility(GONE);

    }

    public FrameLayout getLiveFrameLayout() {
        return liveFrameLayout;
    }

    public LinearLayout getLiveConnectingFrameLayout() {
        return connectingLayout;
    }

    public TextView getLiveTextName() {
        return nameText;
    }

    /**
     * Each setter replaces whatever listener that icon had before.
     */
    public void setOnBackIconClick(View.OnClickListener onClickListener) {
        backIcon.setOnClickListener(onClickListener);
    }

    public void setOnFullScreenClick(View.OnClickListener onClickListener) {
        fullscreenIcon.setOnClickListener(onClickListener);
    }

    public void setOnMoreIconClick(View.OnClickListener onClickListener) {
        moreIcon.setOnClickListener(onClickListener);
    }
}
