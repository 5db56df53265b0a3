package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.base.BaseApplication;

/**
 * Layout decisions of the chat bubbles.
 */
public class ChatLayoutUtils {

    /** True on screens narrower than 360dp, where bubbles use the narrow layout. */
    public static boolean isNarrowBubble() {
        android.util.DisplayMetrics dm = BaseApplication.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density < 360;
    }
}
