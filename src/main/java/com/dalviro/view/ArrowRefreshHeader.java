/*
 * Pull-to-refresh header that grows with the user's drag, flips an arrow past a threshold and
 * shows a progress indicator while refreshing. onMove adds each drag delta to the visible height
 * of the inner content layout and switches between states 0 and 1 by comparing it with
 * headerHeight. release decides whether a refresh starts and animates the height either to
 * headerHeight or back to 0. setState swaps the arrow, progress view and status text, and forwards
 * every change to the TouchMoveListener.
 */
package com.dalviro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviro.R;
import com.dalviro.listener.TouchMoveListener;
import com.dalviro.progressindicator.AVLoadingIndicatorView;

public class ArrowRefreshHeader extends LinearLayout {

    /**
     * Its layout height is the visible header height; it starts at 0 so the header is hidden until
     * pulled.
     */
    private LinearLayout contentLayout;//整个容器
    private RelativeLayout headerContent;//刷新header的内容容器
    //默认的头部内容
    private ImageView arrowImageView;//箭头
    private TextView statusTextView;//状态文字
    //上次刷新时间
    private TextView lastRefreshTimeView;

    /**
     * Holds the loading indicator; setProgressStyle replaces the view inside it.
     */
    private SimpleViewSwitcher progressView;
    private View customView;

    /**
     * Both the drag distance past which release starts a refresh and the height held while
     * refreshing; it is measured once in initView.
     */
    public int headerHeight;

    //上次的状态: 0 正常, 1 松开刷新, 2 刷新中, 3 刷新完成
    private int state = 0;

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    /**
     * Receives every drag delta and every state change; it may stay null.
     */
    private TouchMoveListener touchMoveListener;

    public ArrowRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflated without a parent and added manually below, so the header content sits inside
        // contentLayout.
        contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_header, null);
        headerContent = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_header_content, null);
        //整个头部的容器
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);
        setPadding(0, 0, 0, 0);
        if (customView != null) {
            contentLayout.addView(customView);
        } else {
            contentLayout.addView(headerContent);
        }
        // Height 0 keeps the header collapsed; with bottom gravity the content stays pinned to the
        // bottom edge as it grows.
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);


        arrowImageView = (ImageView) headerContent.findViewById(R.id.header_arrow);
        statusTextView = (TextView) headerContent.findViewById(R.id.refresh_status_textview);
        //init the progressbar placeholder
        progressView = (SimpleViewSwitcher) headerContent.findViewById(R.id.header_progressbar);
        AVLoadingIndicatorView avLoadingIndicatorView = new AVLoadingIndicatorView(getContext());
        avLoadingIndicatorView.setIndicatorColor(0xffB5B5B5);
        avLoadingIndicatorView.setIndicatorId(22);
        progressView.setView(avLoadingIndicatorView);

        // Turns the arrow from 0 to -180 degrees around its centre in 180 ms; fillAfter keeps it
        // flipped after the animation ends.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(180);
        rotateUpAnim.setFillAfter(true);
        // The reverse turn, from -180 back to 0, used when the pull drops back below the
        // threshold.
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnim.setDuration(180);
        rotateDownAnim.setFillAfter(true);
        lastRefreshTimeView = (TextView) headerContent.findViewById(R.id.last_refresh_time);
        measure(-2, -2);
        headerHeight = this.getMeasuredHeight();
    }


    public void setProgressStyle(int style) {

        // Style -1 selects a platform ProgressBar; any other value is passed to the loading view
        // as its indicator id.
        if (style == -1) {
            progressView.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        } else {
            AVLoadingIndicatorView avi = new AVLoadingIndicatorView(this.getContext());
            avi.setIndicatorColor(0xffB5B5B5);
            avi.setIndicatorId(style);
            progressView.setView(avi);
        }

    }


    public void setArrowImageView(int resid) {
        arrowImageView.setImageResource(resid);
    }


    public void setState(int state) {
        // Repeating the current state does nothing, so neither the animation nor the listener fire
        // twice.
        if (state == this.state) return;

        if (state == 2) {  // 显示进度
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            // Entering refresh animates the header to exactly headerHeight so the progress view
            // stays visible during the refresh.
            smoothScrollTo(headerHeight);
        } else if (state == 3) {
            arrowImageView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        } else {  // 显示箭头图片
            arrowImageView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case 0:
                // Only a move back from state 1 plays the downward turn; coming from other states
                // the arrow needs no rotation.
                if (this.state == 1) {
                    arrowImageView.startAnimation(rotateDownAnim);
                }
                if (this.state == 2) {
                    arrowImageView.clearAnimation();
                }
                statusTextView.setText(R.string.listview_header_hint_normal);
                break;
            case 1:
                if (this.state != 1) {
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateUpAnim);
                    statusTextView.setText(R.string.listview_header_hint_release);
                }
                break;
            case 2:
                statusTextView.setText(R.string.refreshing);
                break;
            case 3:
                statusTextView.setText(R.string.refresh_done);
                break;
            default:
        }

        // Stored before the listener runs, so getState inside the callback already returns the new
        // state.
        this.state = state;
        if (touchMoveListener != null) {
            touchMoveListener.onStateChange(state);
        }

    }

    public int getState() {
        return state;
    }

    public void setVisibleHeight(int height) {

        // Clamps at 0, e.g. height 20 with a delta of -50 gives -30, stored as 0.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.height = height;
        contentLayout.setLayoutParams(lp);

    }

    public int getVisibleHeight() {
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        return lp.height;
    }

    public void onMove(float delta) {
        if (touchMoveListener != null) touchMoveListener.onMove(delta);

        // An upward drag on a hidden header is ignored; only a downward drag or an already visible
        // header changes the height.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());

            // States 2 and 3 keep their display during drags; only 0 and 1 follow the height, e.g.
            // with headerHeight 100, a height of 120 gives state 1 and 80 gives state 0.
            if (state <= 1) { // 未处于刷新状态，更新箭头
                if (getVisibleHeight() > headerHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    public boolean release() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // Refresh starts only if the pull passed headerHeight and no refresh is running, e.g.
        // height 150 over headerHeight 100 in state 1 starts one and returns true.
        if (getVisibleHeight() > headerHeight && state < 2) {//刷新
            setState(2);
            isOnRefresh = true;
        }

        // Any state other than refreshing collapses the header back to 0.
        if (state != 2) {
            smoothScrollTo(0);
        }

        if (state == 2) {
            smoothScrollTo(headerHeight);
        }
        return isOnRefresh;
    }

    private void smoothScrollTo(int destHeight) {
        // Animates the visible height from its current value to destHeight over 300 ms, applying
        // each frame through setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setOnTouchMoveListener(TouchMoveListener touchMoveListener) {
        this.touchMoveListener = touchMoveListener;
    }
}
