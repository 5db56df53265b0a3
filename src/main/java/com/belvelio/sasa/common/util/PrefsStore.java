/*
 * Wraps the app's private SharedPreferences file named "SharedPreferences" in a lazily created
 * singleton with string and boolean get and put helpers. Writes go through apply, so they take
 * effect in memory at once and reach disk in the background. The draft and live star helpers build
 * per-user keys from the current user id.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;

public class PrefsStore {

    public static boolean enabled = false;
    private SharedPreferences prefs;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile PrefsStore instance;

    private PrefsStore() {
        prefs = BaseApplication.b().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (null == instance) {
            synchronized (PrefsStore.class) {
                if (null == instance) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, just as getBoolean reads a missing key as false.
        return prefs.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * All keys go into one editor and are applied together in one write; passing no keys applies
     * an empty edit.
     */
    public void removeKeys(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();

    }

    /**
     * 当前用户按目标保存的赞赏草稿
     */
    public void saveLiveDraft(int targetId, String value) {
        String dKey = "live_appreciate_draft";
        // The key is the prefix, user id and target id joined with no separator, e.g. user 12 and
        // target 3 give live_appreciate_draft123.
        putString(dKey + UserCookies.getUserInfo().getUserId() + targetId, value);
    }

    public void removeLiveDraft(int targetId) {
        String dKey = "live_appreciate_draft";
        removeKeys(dKey + UserCookies.getUserInfo().getUserId() + targetId);
    }

    public String getLiveDraft(int targetId) {
        String dKey = "live_appreciate_draft";
        return getString(dKey + UserCookies.getUserInfo().getUserId() + targetId);
    }

    /**
     * 当前用户已创建 live star 账号的标记
     */
    public void setLiveStarAccount() {
        String dKey = "live_create_live_star_account";
        // Only ever stores true and nothing here clears it, so a user who never set it reads
        // false.
        putBoolean(dKey + UserCookies.getUserInfo().getUserId(), true);
    }

    public boolean isLiveStarAccount() {
        String dKey = "live_create_live_star_account";
        return getBoolean(dKey + UserCookies.getUserInfo().getUserId());
    }

    /** Same as putString. */
    public void put(String key, String value) {
        putString(key, value);
    }
}
