/*
 * Watch and video settings in the "WatchSp" preferences. Welcome switch, auto play, break-point
 * play, category bean, search records, first-shoot flag and PGC category id use keys ending with
 * the current user id. Video max duration and size, the popup bean, write time and first boot use
 * fixed keys shared by all users. Strings are stored as given. Only the popup bean is converted to
 * and from JSON, through GsonProvider. Defaults differ from getter to getter, so a missing value
 * reads differently depending on which one is called.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.WatchConfigBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.PrefsBase;

public class WatchSp extends PrefsBase {

    private static WatchSp instance;

    private WatchSp(Context context) {
        super(context, "WatchSp");
    }

    /**
     * Lazily built singleton using the application context, with double-checked locking on the
     * class.
     */
    public static final WatchSp getInstance() {
        if (instance == null) {
            synchronized (WatchSp.class) {
                if (instance == null) {
                    instance = new WatchSp(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void setWelcomeSwitch(boolean isSwitch) {
        // This key has an underscore before the user id, but later ones do not, for example
        // "watch_category_bean42".
        String key = "watch_welcome_switch_" + UserCookies.getUserInfo().getUserId();
        putBoolean2(key, isSwitch);
    }

    public boolean isWelcomeSwitch() {
        String key = "watch_welcome_switch_" + UserCookies.getUserInfo().getUserId();
        // Reads true until the user's value is set to false.
        return getBoolean(key, true);
    }

    public void setAutoPlay(int autoPlay) {
        String key = "watch_auto_play_" + UserCookies.getUserInfo().getUserId();
        putInt2(key, autoPlay);
    }

    public int getAutoPlay() {
        String key = "watch_auto_play_" + UserCookies.getUserInfo().getUserId();
        // Reads 1 when the current user has no stored value.
        return getInt(key, 1);
    }

    public void setBreakPointPlay(boolean isBreakPointPlay) {
        String key = "watch_break_point_play_" + UserCookies.getUserInfo().getUserId();
        putBoolean2(key, isBreakPointPlay);
    }

    public boolean isBreakPointPlay() {
        String key = "watch_break_point_play_" + UserCookies.getUserInfo().getUserId();
        return getBoolean(key, true);
    }

    public void setCategoryBean(String categoryBean) {
        String key = "watch_category_bean" + UserCookies.getUserInfo().getUserId();
        // The raw string is stored as given; any serialization is left to the caller.
        putString2(key, categoryBean);
    }

    public String getCategoryBean() {
        String key = "watch_category_bean" + UserCookies.getUserInfo().getUserId();
        // The default here is null, while getPgcCategoryId defaults to "", so callers of this
        // getter must handle null.
        return getString(key, null);
    }


    public void setSearchRecords(String searchRecords) {
        String key = "watch_search_records" + UserCookies.getUserInfo().getUserId();
        putString2(key, searchRecords);
    }

    public String getSearchRecords() {
        String key = "watch_search_records" + UserCookies.getUserInfo().getUserId();
        return getString(key, null);
    }

    public void setFirstShootVideo(boolean isFirst) {
        String key = "watch_first_shoot_video" + UserCookies.getUserInfo().getUserId();
        putBoolean2(key, isFirst);
    }

    public boolean isFirstShootVideo() {
        String key = "watch_first_shoot_video" + UserCookies.getUserInfo().getUserId();
        return getBoolean(key, true);
    }

    public void setPgcCategoryId(String categoryId) {
        String key = "watch_pgc_category_id" + UserCookies.getUserInfo().getUserId();
        putString2(key, categoryId);
    }

    public String getPgcCategoryId() {
        String key = "watch_pgc_category_id" + UserCookies.getUserInfo().getUserId();
        return getString(key, "");
    }

    public void setVideoMaxDuration(int videoMaxDuration) {
        // Fixed key, so the value is shared by all users on the device.
        putInt2("watch_video_max_duration", videoMaxDuration);
    }

    public int getVideoMaxDuration() {
        // Reads 20 when no value has been set.
        return getInt("watch_video_max_duration", 20);
    }

    public void setVideoMaxSize(int videoMaxSize) {
        putInt2("watch_video_max_size", videoMaxSize);
    }

    public long getVideoMaxSize() {
        // Stored as an int and widened to long on return. Reads 500 when nothing is set.
        return getInt("watch_video_max_size", 500);
    }

    public void setVideoCountPopUpBean(WatchConfigBean.VideoCountPopUpBean videoCountPopUpBean) {
        // Serialized with the Gson instance from GsonProvider.
        putString2("watch_video_count_popup_bean", GsonProvider.getGson().toJson(videoCountPopUpBean));
    }

    public WatchConfigBean.VideoCountPopUpBean getVideoCountPopUpBean() {
        // With nothing stored, the default "" goes to Gson.fromJson, which returns null for empty
        // input, so callers get null.
        return GsonProvider.getGson().fromJson(getString("watch_video_count_popup_bean", ""), WatchConfigBean.VideoCountPopUpBean.class);
    }

    public void setVideoWriteTime(String videoWriteTime) {
        putString2("watch_video_write_time", videoWriteTime);
    }

    public String getVideoWriteTime() {
        // Returns an empty string when nothing has been written.
        return getString("watch_video_write_time", "");
    }

    public void setFirstBoot(boolean isFirstBoot) {
        putBoolean2("watch_first_boot", isFirstBoot);
    }

    public boolean isFirstBoot() {
        // Reads false until setFirstBoot(true) is called.
        return getBoolean("watch_first_boot", false);
    }

}
