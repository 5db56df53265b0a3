/*
 * Static helpers that convert between dp and pixels, classify the screen height, report its pixel
 * size and install input filters on an EditText. Every metric is read from the context held by
 * MediaUtil.
 */
package com.belvelio.sasa.common.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenUtil {
    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel for non-negative input; e.g.
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * MediaUtil.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding in reverse: 100px at density 3.0 gives 33.33 + 0.5, truncated to 33dp.
     */
    public static int pxToDp(float px) {
        return (int) (px / MediaUtil.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 判断当前屏幕是不是小屏幕（高度小于600dp）
     */
    public static boolean isSmallHeightScreen() {
        DisplayMetrics dm = MediaUtil.getContext().getResources().getDisplayMetrics();
        // Height in dp is rounded and compared with 600. For example, 1920px at density 3.0 is
        // 640dp, so not small, while 1280px at density 2.25 rounds to 569dp, so small.
        float height = dm.heightPixels / dm.density;
        if ((int) (height + 0.5f) < 600) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isShortHeightScreen() {
        DisplayMetrics dm = MediaUtil.getContext().getResources().getDisplayMetrics();
        float height = dm.heightPixels / dm.density;
        // A stricter cut-off than isSmallHeightScreen: any screen under 500dp is also under 600dp,
        // so a short screen always counts as small.
        if ((int) (height + 0.5f) < 500) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
		return MediaUtil.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
		return MediaUtil.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置过滤空格与回车EditText
     */
    public static void setSpaceAndNewlineFilter(EditText editText) {
        // setFilters replaces all filters on the view, so this drops any earlier length limit, and
        // a later setMaxLength call drops this filter.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int i2, int i3) {
                // Returning "" discards the inserted text and null accepts it unchanged. Only an
                // insertion that is exactly one space or one newline is caught, so pasted text
                // containing spaces still gets through.
                if (charSequence.equals(" ") || charSequence.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        }});
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void setMaxLengthAndNameFilter(EditText editText, int maxLength) {
        InputFilter inputFilter = new InputFilter() {
            // Matches any character other than ASCII letters, digits, underscore and CJK
            // ideographs U+4E00 to U+9FA5. One such character rejects the whole inserted chunk,
            // e.g. pasting "ab c" inserts nothing.
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = pattern.matcher(source);
                if (!matcher.find()) {
                    return null;
                } else {
                    return "";
                }
            }
        };
        // Filters run in array order, so the length limit trims the insertion before the character
        // check sees it.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), inputFilter});
    }

    /** Same as dpToPx. */
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }
}
