/*
 * Base activity for watch screens that fixes the setup order in onCreate and can lay out an
 * immersive status bar. onCreate runs initData, initPreLayout, setContentView with the subclass's
 * getLayoutId and initViewModel. It then styles the inherited titleBar2 unless immersion is on,
 * and then calls the subclass's initViews. Subclasses opt into immersion by returning true from
 * useImmersiveStatusBar and may return a view from getStatusBarView to be pushed below the status
 * bar. disableItemAnimations and initStatusBar are helpers for subclasses.
 */
package com.belvelio.sasa.watch.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.watch.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * activity 业务基类
 */
public abstract class BaseWatchActivity<T extends BaseWatchViewModel> extends AbsLifecycleActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData runs before the layout is set, so overrides must not touch views.
        initData();
        initPreLayout();
        setContentView(getLayoutId());
        initViewModel();
        // The default title bar styling applies only when immersion is off; in immersive mode
        // titleBar2 keeps its layout styling and may be made transparent below.
        if (titleBar2 != null && !useImmersiveStatusBar()) {
            titleBar2.applyDefaultStyle();
            titleBar2.titleTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_purple_deep));
            titleBar2.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.color_main));
            titleBar2.setBackIcon(R.drawable.post_icon_back);
        }
        initViews();

        // Runs after initViews, so getStatusBarView can return a view the subclass looked up
        // there. If it returns null, only the ImmersionBar setup is applied.
        if (useImmersiveStatusBar()) {
            ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();

            if (getStatusBarView() != null) {
                setTranslucentStatusBar(getStatusBarView());
            }
        }

    }

    /**
     * 使用沉浸式状态栏
     *
     * @return Default false
     */
    public boolean useImmersiveStatusBar() {
        return false;
    }

    /**
     * 沉浸式状态栏对应根状态栏视图
     */
    public View getStatusBarView() {
        return null;
    }

    /**
     * Below API 21 nothing happens. Otherwise the status bar is made transparent and the given
     * view gets a transparent background, through setBgColor when it is titleBar2. Its top margin
     * is then set to the status bar height so its content starts below the bar. For a status bar
     * height of 24 px the view ends with margins (0, 24, 0, 0), replacing any left, right or
     * bottom margins it had.
     */
    private void setTranslucentStatusBar(View statusBarView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.jaeger.library.StatusBarUtil.setTransparentForImageView(activity, null);

            if (statusBarView == titleBar2) {
                titleBar2.setBgColor(R.color.transparent);
            } else {
                statusBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
            }

            try {
                int statusHeight = StatusBarUtil.getStatusBarHeight(context);
                ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
                // Layout params that are not MarginLayoutParams are wrapped in new
                // MarginLayoutParams so setMargins has somewhere to go; any failure here is only
                // logged.
                ViewGroup.MarginLayoutParams marginParams = params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params
                        : new ViewGroup.MarginLayoutParams(params);
                marginParams.setMargins(0, statusHeight, 0, 0);
                statusBarView.setLayoutParams(marginParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消item动画
     *
     * @param recyclerView
     */
    public void disableItemAnimations(RecyclerView recyclerView) {
        // Zeroing all four durations and turning off change animations makes adds, moves, removes
        // and in-place updates appear at once. The cast expects the RecyclerView's animator to be
        // a SimpleItemAnimator, as the default one is.
        if (recyclerView != null) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

            if (animator != null) {
                animator.setAddDuration(0);
                animator.setChangeDuration(0);
                animator.setMoveDuration(0);
                animator.setRemoveDuration(0);
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
    }

    public void initStatusBar(View statusBarView) {
        // On API 23 and above the given view is hidden; below that, or for a null view, nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (statusBarView != null) {
                statusBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

    public abstract int getLayoutId();

    public abstract void initViews();

}
