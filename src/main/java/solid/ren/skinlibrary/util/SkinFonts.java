/*
 * Holds one app-wide Typeface in a static field, null until some code assigns it.
 */
package solid.ren.skinlibrary.util;

import android.graphics.Typeface;

/**
 * 皮肤包字体获取帮助类
 */

public class SkinFonts {

    public static Typeface typeface;
}
