package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font (assets/fonts/iconfont.ttf); the default typeface when it is missing.
 */
public class FontUtil {

    public static Typeface getTypeface(Context context) {
        Typeface typeface = FontUtils.getChStyleTypeface(context);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
