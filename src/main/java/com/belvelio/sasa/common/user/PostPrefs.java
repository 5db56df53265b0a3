/*
 * Keeps post and moment state in the "PostSp" preferences: unread counts, user type, public
 * account details, policy acceptance and video limits. Most keys carry the current user id from
 * UserCookies, some as a suffix and some as a prefix with ":", while the video limits are shared
 * by all users. getTotalNewCount combines the stored counts with ModuleUnReadCountManager,
 * depending on isBusinessUser. The upload token and the post flag are not kept here but are handed
 * to KeyboardHeightCache and BaseApplication.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import androidx.annotation.IntRange;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.PublicAccountBean;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.PrefsBase;

public class PostPrefs extends PrefsBase {

    private static PostPrefs instance;


    private PostPrefs(Context context) {
        super(context, "PostSp");
    }

    public static final PostPrefs getInstance() {
        if (instance == null) {
            synchronized (PostPrefs.class) {
                if (instance == null)
                    instance = new PostPrefs(BaseApplication.getInstance());
            }
        }
        return instance;
    }


    /**
     * IntRange is only a lint hint, so a negative count is still stored.
     */
    public void setNewMomentCount(@IntRange(from = 0, to = Integer.MAX_VALUE) int count) {
        putInt2("post_new_moment_count_" + UserCookies.getUserInfo().getUserId(), count);
    }

    public int getNewMomentCount() {
        return getInt("post_new_moment_count_" + UserCookies.getUserInfo().getUserId(), 0);
    }

    //动态未读数量
    public void setPublicAccountMomentCount(@IntRange(from = 0, to = Integer.MAX_VALUE) int count) {
        // The user id follows "public_account" with no separator, so user "42" gives
        // "post_new_moment_count_public_account42".
        putInt2("post_new_moment_count_public_account" + UserCookies.getUserInfo().getUserId(), count);
    }

    public int getPublicAccountMomentCount() {
        return getInt("post_new_moment_count_public_account" + UserCookies.getUserInfo().getUserId(), 0);
    }

    //通知未读数量
    public void setPublicAccountNotificationCount(@IntRange(from = 0, to = Integer.MAX_VALUE) int count) {
        putInt2("post_new_notification_count_public_account" + UserCookies.getUserInfo().getUserId(), count);
    }

    public int getPublicAccountNotificationCount() {
        return getInt("post_new_notification_count_public_account" + UserCookies.getUserInfo().getUserId(), 0);
    }

    /**
     * Business accounts (userType not 0) sum the public account moment and notification counts.
     * Other accounts add the stored new moment count to ModuleUnReadCountManager's moment unread
     * count, so 3 stored plus 2 unread gives 5.
     */
    public int getTotalNewCount() {
        if (getInstance().isBusinessUser()) {
            return getInstance().getPublicAccountMomentCount() + getInstance().getPublicAccountNotificationCount();
        } else {
            return getInstance().getNewMomentCount() + ModuleUnReadCountManager.getInstance().getMomentUnReadCount();
        }
    }

    public PostFileTokenBean getPostFileToken() {
        // The token is read through KeyboardHeightCache, not through this file's preferences.
        return KeyboardHeightCache.getInstance().getObject(PostFileTokenBean.class);
    }

    public void setPostFileToken(PostFileTokenBean tokenBean) {
        KeyboardHeightCache.getInstance().saveObject(tokenBean);
    }


    public void setAppPostFlag(boolean flag) {
        // The flag is held by BaseApplication and is not written to these preferences.
        BaseApplication.getInstance().setPostFlag(flag);
    }

    public boolean isAppPostFlag() {
        return BaseApplication.getInstance().isPostFlag();
    }

    public void setUserType(int userType) { //公众号/普通账号,0=普通账号
        // The key is "<userId>:userType". A value of 0 means an ordinary account, and any other
        // value means a public account.
        putInt2(UserCookies.getUserInfo().getUserId() + ":" + "userType", userType);
    }

    public int getUserType() {
        return getInt(UserCookies.getUserInfo().getUserId() + ":" + "userType", 0);
    }

    public boolean isBusinessUser() {//是否是公众号？
        return getUserType() != 0;
    }

    public void setPublicAccountInfo(PublicAccountBean publicAccountInfo) {
        putString2(UserCookies.getUserInfo().getUserId() + ":" + "publicAccountInfo", GsonProvider.getGson().toJson(publicAccountInfo));
    }

    public PublicAccountBean getPublicAccountInfo() {
        // Gson returns null for the "" default, so this is null when no info was saved for the
        // user.
        return GsonProvider.getGson().fromJson(getString(UserCookies.getUserInfo().getUserId() + ":" + "publicAccountInfo", ""), PublicAccountBean.class);
    }

    public void setPublicAccountBgImage(String bzImage) { //设置公众号背景图片
        putString2(UserCookies.getUserInfo().getUserId() + ":" + "publicAccountBgImage", bzImage);
    }

    public String getPublicAccountBgImage() {
        return getString(UserCookies.getUserInfo().getUserId() + ":" + "publicAccountBgImage", "");
    }

    public void setMomentPolicyState(boolean flag) {
        putBoolean2("post_moment_policy_state" + UserCookies.getUserInfo().getUserId(), flag);
    }

    public boolean isMomentPolicyState() {
        return getBoolean("post_moment_policy_state" + UserCookies.getUserInfo().getUserId(), false);
    }

    public void setMomentVideoMaxDuration(int duration) {
        putInt2("moment_video_max_duration", duration);
    }

    public int getMomentVideoMaxDuration() {
        // Returns 5 when the limit was never set.
        return getInt("moment_video_max_duration", 5);
    }

    public void setMomentVideoMaxSize(int size) {
        putInt2("moment_video_max_size", size);
    }

    public long getMomentVideoMaxSize() {
        // The size is stored as an int and widened to long on return; it is 100 when never set.
        return getInt("moment_video_max_size", 100);
    }

    public void setFriendMomentCount(int count) {
        // The friend and stranger counts are separate keys and are not part of getTotalNewCount.
        putInt2("post_new_moment_count_friend" + UserCookies.getUserInfo().getUserId(), count);
    }

    public int getFriendMomentCount() {
        return getInt("post_new_moment_count_friend" + UserCookies.getUserInfo().getUserId(), 0);
    }

    public void setStrangerMomentCount(int count) {
        putInt2("post_new_moment_count_stranger" + UserCookies.getUserInfo().getUserId(), count);
    }

    public int getStrangerMomentCount() {
        return getInt("post_new_moment_count_stranger" + UserCookies.getUserInfo().getUserId(), 0);
    }

    public void setStrangerNoticeCount(int count) {
        putInt2("post_new_notice_count_stranger" + UserCookies.getUserInfo().getUserId(), count);
    }

    public int getStrangerNoticeCount() {
        return getInt("post_new_notice_count_stranger" + UserCookies.getUserInfo().getUserId(), 0);
    }
}
