/*
 * Converts dp to whole pixels, rounding to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 truncates
 * to 5.
 */
package cn.jiguang.imui.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
