/*
 * Holds per-user podcast settings in the "PodCastSp" preferences: welcome, break-point play, shoot
 * and comment switches, plus an int auto-play setting. Each key ends with the current user id,
 * which is read from UserCookies on every call, so switching accounts switches the values seen.
 * Defaults are true for welcome, break-point and shoot, false for comments, and 1 for auto-play.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class PodCastPrefs extends PrefsBase {

    private static PodCastPrefs instance;


    private PodCastPrefs(Context context) {
        super(context, "PodCastSp");
    }

    public static final PodCastPrefs getInstance() {
        if (instance == null) {
            synchronized (PodCastPrefs.class) {
                if (instance == null)
                    instance = new PodCastPrefs(BaseApplication.getInstance());
            }
        }
        return instance;
    }


    public void setWelcomeSwitch(boolean flag) {
        // For user "42" the key is "pod_cast_welcome_switch_42".
        putBoolean2("pod_cast_welcome_switch_" + UserCookies.getUserInfo().getUserId(), flag);
    }

    public boolean isWelcomeSwitchOn() {
        return getBoolean("pod_cast_welcome_switch_" + UserCookies.getUserInfo().getUserId(), true);
    }

    public void setAutoPlay(int flag) {
        putInt2("pod_cast_auto_play_" + UserCookies.getUserInfo().getUserId(), flag);
    }

    public int getAutoPlay() {
        // Auto-play is stored as an int rather than a boolean, and 1 is returned when it was never
        // set.
        return getInt("pod_cast_auto_play_" + UserCookies.getUserInfo().getUserId(), 1);
    }

    public void setBreakPointPlay(boolean flag) {
        putBoolean2("pod_cast_break_point_play_" + UserCookies.getUserInfo().getUserId(), flag);
    }

    public boolean isBreakPointPlay() {
        return getBoolean("pod_cast_break_point_play_" + UserCookies.getUserInfo().getUserId(), true);
    }


    public void setShootSwitch(boolean flag) {
        putBoolean2("pod_cast_shoot_switch_" + UserCookies.getUserInfo().getUserId(), flag);
    }

    public boolean isShootSwitchOn() {
        return getBoolean("pod_cast_shoot_switch_" + UserCookies.getUserInfo().getUserId(), true);
    }

    public void setCommentSwitch(boolean flag) {
        putBoolean2("pod_cast_comment_switch_" + UserCookies.getUserInfo().getUserId(), flag);
    }

    public boolean isCommentSwitchOn() {
        return getBoolean("pod_cast_comment_switch_" + UserCookies.getUserInfo().getUserId(), false);
    }
}
