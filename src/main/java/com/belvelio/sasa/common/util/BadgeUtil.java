/*
 * Sets the launcher icon badge count through the ShortcutBadger library. setBadgeCount applies a
 * count only when a user id is present, and also stores that count in VideoSp. setTotalBadgeCount
 * adds the stored count to the one it is given.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.VideoSp;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 新增桌面角标
 */
 public class BadgeUtil {

    public static void setBadgeCount(Context context,int count){
       if(context == null){
            return ;
       }

        LogUtils.logFormattedWithTag("DeskShortCutUtil","---------deskShortCut---3-------"+count);

        // With no user id, nothing is shown and nothing is stored.
        if(TextUtils.isEmpty(UserCookies.getUserInfo().getUserId())){
            return;
        }
        ShortcutBadger.applyCount(context, count);

        VideoSp.getInstance().setRedShortVideoState(count);
    }

    public static void setTotalBadgeCount(Context context,int count){
        if(context == null){
            return ;
        }
        // Without a user id this goes to setBadgeCount, which then returns without applying
        // anything.
        if(TextUtils.isEmpty(UserCookies.getUserInfo().getUserId())){
            setBadgeCount(context,count);
        }else{
            // With 3 stored and count 2, the badge shows 5 and 3 stays stored.
            ShortcutBadger.applyCount(context, count+ VideoSp.getInstance().getRedShortVideoState());
        }

    }

    /** Same as setBadgeCount. */
    public static void setBadge(Context context, int count) {
        setBadgeCount(context, count);
    }
}
