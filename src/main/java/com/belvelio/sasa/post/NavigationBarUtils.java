/*
 * Reads the bottom navigation bar's height from the view tree. It walks up from the activity's
 * content view toward the decor view and takes the first LinearLayout that is not a
 * FitWindowsLinearLayout as the bar container. That container's bottom margin is treated as the
 * bar height. Both public methods resolve the host activity from the given context by unwrapping
 * wrapper contexts.
 */
package com.belvelio.sasa.post;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.FitWindowsLinearLayout;

public class NavigationBarUtils {
    /**
     * 检查底部导航栏是否可见
     *
     * @return true表示显示，false表示不显示
     */
    public static boolean isBottomBarVisible(Context context) {
        // Visible means the container's bottom margin is non-zero; when no container is found, the
        // bar reads as not visible.
        ViewGroup bottomBarContainer = findBottomBarContainer(context);
        if (bottomBarContainer != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBarContainer.getLayoutParams();
            return layoutParams.bottomMargin != 0;
        }
        return false;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getBottomBarHeight(Context context) {
        // Returns 0 when no container is found.
        int height = 0;
        ViewGroup bottomBarContainer = findBottomBarContainer(context);
        if (bottomBarContainer != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBarContainer.getLayoutParams();
            height = layoutParams.bottomMargin;
        }
        return height;
    }


    /**
     * Any exception during the lookup, including a context with no activity behind it, is printed
     * and yields null.
     */
    private static ViewGroup findBottomBarContainer(Context context) {
        ViewGroup bottomBarContainer = null;
        try {
            Window window = getActivityWindow(context);
            if (window != null) {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                View content = getHostActivity(context).findViewById(android.R.id.content);
                if (content != null) {
                    ViewGroup container = (ViewGroup) content.getParent();
                    // The walk stops before the decor view, so the decor view is never chosen; the
                    // first qualifying ancestor wins.
                    while (container != decorView) {
                        if ((container instanceof LinearLayout) &&
                                !(container instanceof FitWindowsLinearLayout)) {
                            bottomBarContainer = container;
                            break;
                        }
                        container = (ViewGroup) container.getParent();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomBarContainer;
    }

    /**
     * Prefers an AppCompatActivity found through ContextThemeWrapper layers and falls back to any
     * Activity found through ContextWrapper layers. The first lookup runs twice when it succeeds.
     */
    private static Window getActivityWindow(Context context) {
        if (findAppCompatActivity(context) != null) {
            return findAppCompatActivity(context).getWindow();
        } else {
            return findActivity(context).getWindow();
        }
    }

    private static Activity getHostActivity(Context context) {
        if (findAppCompatActivity(context) != null) {
            return findAppCompatActivity(context);
        } else {
            return findActivity(context);
        }
    }

    /**
     * Unwraps only ContextThemeWrapper base contexts; the recursion ends at null or at a context
     * of any other kind.
     */
    private static AppCompatActivity findAppCompatActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        }
        if (context instanceof ContextThemeWrapper) {
            return findAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Unwraps any ContextWrapper chain until it reaches an Activity or a context that is neither.
     */
    private static Activity findActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
