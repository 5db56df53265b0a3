/*
 * Base activity for podcast screens that fixes the setup order: the inherited view model is
 * prepared before the layout is set, and bindings are made after it. Screens that are not
 * immersive get a default title bar style. Immersive screens get a white status bar with dark
 * icons, and the view returned from getImmersiveView is made transparent and pushed down by the
 * status bar height. Subclasses supply the layout id and initView, and opt in by overriding
 * isImmersive.
 */
package com.belvelio.fendano.podcast.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StatusBarHeightUtil;
import com.belvelio.sasa.watch.R;
import com.gyf.immersionbar.ImmersionBar;
import com.jaeger.library.StatusBarUtil;

/**
 * 显示沉浸式状态栏Activity基类
 */
public abstract class BasePodCastActivity<T extends BasePodCastViewModel> extends AbsLifecycleActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareViewModel();
        setContentView(getLayoutId());
        initViewModelBinding();
        // The default title bar style is applied before initView, so anything a subclass sets on
        // the title bar there wins over these colors and the back icon.
        if (titleBar != null && !isImmersive()) {
            titleBar.applyDefaultStyle();
            titleBar.titleTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_purple_deep));
            titleBar.actionTextView.setTextColor(ContextCompat.getColor(this, R.color.color_main));
            titleBar.setBackIcon(R.drawable.post_icon_back);
        }
        initView();
        if (isImmersive()) {
            ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                    .init();
            if (getImmersiveView() != null) {
                adjustViewForStatusBar(getImmersiveView());
            }
        }
    }

    private void adjustViewForStatusBar(View mViewToLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setTransparentForImageView(statusBarView, null);
            // This is a reference comparison: the inherited title bar gets its own setBgColor
            // call, and any other view gets a transparent background color.
            if (mViewToLayout == titleBar) {
                titleBar.setBgColor(R.color.transparent);
            } else {
                mViewToLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
            }
            try {
                int statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(activity);
                ViewGroup.LayoutParams layoutParams = mViewToLayout.getLayoutParams();
                // Only the top margin is set, and any existing left, right and bottom margins are
                // reset to 0. Views whose params lack margins get new MarginLayoutParams built
                // from the old ones.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, statusBarHeight, 0, 0);
                } else {
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
                    marginParams.setMargins(0, statusBarHeight, 0, 0);
                    mViewToLayout.setLayoutParams(marginParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * Defaults to false, so subclasses that don't override it keep the styled title bar and get no
     * status bar offset.
     */
    public boolean isImmersive() {
        return false;
    }

    public View getImmersiveView() {
        return null;
    }

}
