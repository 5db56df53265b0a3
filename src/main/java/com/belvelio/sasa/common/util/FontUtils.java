package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体管理工具类：从 assets 目录加载并缓存字体。
 */
public class FontUtils {
    private static Typeface chStyleTypeface;
    private static Typeface fontStyeFallpantonTypeface;

    /**
     * 获取 assets 中的 fonts/iconfont.ttf 字体。
     * <p>
     * 首次调用时加载，后续复用缓存；加载失败时返回 null。
     *
     * @param context 用于访问 assets 的 Context
     * @return Typeface 字体对象
     */
    public static synchronized Typeface getChStyleTypeface(Context context) {
        if (null == chStyleTypeface) {
            try {
                chStyleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
            } catch (Exception ignored) {
            }
        }
        return chStyleTypeface;
    }

}
