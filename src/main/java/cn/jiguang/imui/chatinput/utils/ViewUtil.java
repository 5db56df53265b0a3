package cn.jiguang.imui.chatinput.utils;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the system density.
 */
public class ViewUtil {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
