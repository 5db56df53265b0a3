/*
 * Holds two static values shared across the app: a foreground flag written through setForeground,
 * and a tag for the current screen that starts empty and is read and replaced through
 * getCurrentTag and setCurrentTag.
 */
package com.belvelio.sasa.common.util;

/**
 * app前后台切换管理
 */
public class AppState2 {
    private static boolean foreground;
    private static String currentTag = ""; // 缓存当前界面tag

    public static void setForeground(boolean foreground) {
        AppState2.foreground = foreground;
    }

    /**
     * 获取当前界面tag
     */
    public static String getCurrentTag() {
        return currentTag;
    }

    /**
     * 缓存当前界面tag
     */
    public static void setCurrentTag(String currentTag) {
        AppState2.currentTag = currentTag;
    }
}
