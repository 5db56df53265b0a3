package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded solid backgrounds built in code.
 */
public class ShapeUtil {

    /** Rounded rectangle of the colour (#RRGGBB text; grey when unreadable), radius in dp. */
    public static GradientDrawable createRoundBackground(Context context, String color, int radiusDp) {
        int value;
        try {
            value = Color.parseColor(color);
        } catch (Exception e) {
            value = Color.GRAY;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(value);
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return drawable;
    }
}
