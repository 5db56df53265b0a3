/*
 * Links a pull-to-refresh layout to the app bar inside a CoordinatorLayout. For any other view it
 * does nothing. For a CoordinatorLayout it turns the layout's own refresh off and registers an
 * offset listener on each direct AppBarLayout child. Each listener reports two flags to
 * AppBarStateListener: whether the bar is fully expanded, and whether a refresh is running while
 * the bar is fully collapsed.
 */
package com.scwang.smartrefresh.layout.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayoutProvider;

public class AppBarHelper {

    public static void apply(final View view, RefreshLayoutProvider callback, final AppBarStateListener listener) {
        // Any Throwable raised during setup is swallowed; if it comes after
        // setEnableRefresh(false), refresh stays disabled with no listener attached.
        try {
            if (view instanceof CoordinatorLayout) {
                callback.getRefreshLayout().setEnableRefresh(false);
                applyToChildren((ViewGroup) view, callback.getRefreshLayout(), listener);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void applyToChildren(ViewGroup viewGroup, final RefreshLayout refreshLayout, final AppBarStateListener listener) {
        // Only direct children are checked, from last to first, so an AppBarLayout nested deeper
        // is never found.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // This runs later, outside the try in apply, so a null listener throws
                        // here. With a scroll range of 300, an offset of 0 gives (true, false); an
                        // offset of -300 gives 300 - 300 = 0, so the second flag is true while
                        // refreshing; an offset of -150 gives (false, false).
                        listener.onStateChanged(
                                verticalOffset >= 0,
                                refreshLayout.isRefreshing()
                                        && appBarLayout.getTotalScrollRange() + verticalOffset <= 0
                        );
                    }
                });
            }
        }
    }
}
