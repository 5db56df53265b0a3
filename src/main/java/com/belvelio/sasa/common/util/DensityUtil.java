/*
 * Converts between dp and px using the application's display density, rounding to whole pixels.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.base.BaseApplication;

/**
 * dp and px conversion with the screen density.
 */
public class DensityUtil {

    private static float density() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * density() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int pxToDp(float px) {
        return (int) (px / density() + 0.5f);
    }
}
