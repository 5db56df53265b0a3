// Stand-in for CombineBitmap's Utils (not served): dp2px(context, dp) = dp to px.
package com.othershe.combinebitmap.helper;

import android.content.Context;

public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
