/*
 * Builds a rounded-rectangle GradientDrawable whose fill comes from a parsed color string, falling
 * back to a fixed color when parsing fails, with the corner radius converted from dp to pixels.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Gradient util
 */

public class GradientUtil {

    public static GradientDrawable createRoundedBackground(Context context, String color,int radioDp){
        GradientDrawable drawable = new GradientDrawable();
        try{
            drawable.setColor(Color.parseColor(color));
        }catch (Exception e){
            drawable.setColor(Color.parseColor("#15af9f"));
        }
        drawable.setShape(GradientDrawable.RECTANGLE);

        drawable.setCornerRadius(ScreenUtil.dpToPx(radioDp));
        return drawable;
    }
}
