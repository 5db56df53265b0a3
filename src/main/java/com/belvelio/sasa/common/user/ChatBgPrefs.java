/*
 * Keeps per-user chat wallpaper flags in the "chatBg" preferences through a lazily created
 * singleton. Every key starts with the current user id from UserCookies, so flags set under one
 * account are not seen under another.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class ChatBgPrefs extends PrefsBase {

    private static ChatBgPrefs instance;

    private ChatBgPrefs(Context context) {
        super(context, "chatBg");
    }

    /**
     * A double-checked lock builds the single instance on the first call, using the application
     * context.
     */
    public static ChatBgPrefs getInstance() {
        if (instance == null) {
            synchronized (ChatBgPrefs.class) {
                if (instance == null)
                    instance = new ChatBgPrefs(BaseApplication.getInstance());
            }
        }
        return instance;
    }

    public void setBackgroundFlag(String wallpaperId, int remoteWallpaper, boolean isUse) {
        // Key example: user "42", wallpaper "7" and remoteWallpaper 1 give "42:7:1", so the same
        // wallpaper id with a different remote value is a separate flag.
        String key = UserCookies.getUserInfo().getUserId() + ":" + wallpaperId + ":" + remoteWallpaper;
        putBoolean2(key, isUse);  //按用户记录
    }

    public boolean getBackgroundFlag(String wallpaperId,int remoteWallpaper) {
        String key = UserCookies.getUserInfo().getUserId() + ":" + wallpaperId + ":" + remoteWallpaper;
        return getBoolean(key, false);//按用户记录
    }

    public void setGlobalFlag(boolean isUse) {
        // One flag per user; it reads as false when it was never set.
        String key = UserCookies.getUserInfo().getUserId() + ":global";
        putBoolean2(key, isUse);  //按用户记录
    }

    public boolean isGlobalFlag() {
        String key = UserCookies.getUserInfo().getUserId() + ":global";
        return getBoolean(key, false);//按用户记录
    }
}
