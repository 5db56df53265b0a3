/*
 * Looks up skin resources through the SkinManager singleton. It picks a day or night status-bar
 * color name from the manager's night-mode flag, and passes mode and string lookups straight on to
 * the manager.
 */
package solid.ren.skinlibrary.util;

import android.content.res.Resources;

import solid.ren.skinlibrary.manager.SkinManager;

/**
 * 皮肤包资源获取类
 */
public class SkinResources {

    /**
     * 皮肤状态栏颜色
     * @return 颜色值，找不到时返回 -1
     */
    public static int getPrimaryDarkColor() {
        // Both branches look up the color name in the skin package. An id of 0 or below means the
        // name was not found, and a null Resources also falls through to -1.
        if (!SkinResources.isNightMode()) {
            Resources resource = SkinManager.getInstance().getResources();
            if (resource != null) {
                int  colorID = resource.getIdentifier("colorPrimaryDark", "color", SkinManager.getInstance().getSkinPackageName());
                if (colorID > 0) {
                    return resource.getColor(colorID);
                } else {
                    return -1;
                }

            }
        } else {
            Resources resource = SkinManager.getInstance().getResources();
            if (resource != null) {
                int colorID = resource.getIdentifier("colorPrimaryDark_night", "color", SkinManager.getInstance().getSkinPackageName());
                if (colorID > 0) {
                    // Unlike the day branch, this one passes the resolved id back to
                    // SkinManager.getColor instead of reading it from the Resources directly.
                    return SkinManager.getInstance().getColor(colorID);
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * 是否为夜间模式
     * @return
     */
    public static boolean isNightMode() {
        return SkinManager.getInstance().isNightMode();
    }

    /**
     * 皮肤String获取
     * @param resId
     * @return
     */
    public static String getSkinString(int resId) {
        return SkinManager.getInstance().getString(resId);
    }

}
