/*
 * A lazily created singleton that records, on first use, the screen's pixel width and height from
 * the application's display metrics, plus the status bar height. Later calls return those same
 * values.
 */
package com.belvelio.sasa.live.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.belvelio.sasa.common.base.BaseApplication;

import java.lang.reflect.Field;

public class ScreenInfo {

    private Resources resources;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private int contentHeight;

    private ScreenInfo() {
        resources = BaseApplication.getInstance().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        try {
            // The status bar height resource id is read by reflection; if any step fails, the
            // exception is printed and statusBarHeight and contentHeight stay 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();

            Field field = c.getField("status_bar_height");
            int statusBarId = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = resources.getDimensionPixelSize(statusBarId);
            contentHeight = screenHeight - statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static volatile ScreenInfo instance;

    /**
     * Double-checked locking on the volatile field ensures that only one instance is constructed,
     * even when threads call this at the same time.
     */
    public static ScreenInfo getInstance() {
        if (instance == null) {
            synchronized (ScreenInfo.class) {
                if (instance == null) {
                    instance = new ScreenInfo();
                }
            }
        }
        return instance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

}
