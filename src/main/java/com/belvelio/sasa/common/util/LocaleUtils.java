/*
 * Builds the name of a per-language strings file and switches the app's resource locale.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * <p>多语言切换相关工具类
 */
public class LocaleUtils {
    public static String getStringsFileName(String language) {
        return "strings_"+language+".txt";
    }

    /** Same file name as getStringsFileName. */
    public static String getLanguageFileName(String language) {
        return getStringsFileName(language);
    }

    /**
     * Changes the resources' current Configuration in place and applies it with
     * updateConfiguration. The language code is passed to Locale as given, for example "zh". Only
     * resources looked up afterwards use the new language.
     */
    public static void setAppLanguage(Context context, String language) {
        // 本地语言设置
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(language);
        context.getResources().updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
