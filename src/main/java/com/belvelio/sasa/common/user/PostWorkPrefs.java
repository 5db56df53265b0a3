/*
 * Saves draft post work as JSON strings keyed by a temporary long id in the "PostSpWork"
 * preferences. Writes and reads go through PrefsBase. Removal and clearing instead open the same
 * file directly by name and apply the change asynchronously.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class PostWorkPrefs extends PrefsBase {

    private static PostWorkPrefs instance;


    private PostWorkPrefs(Context context) {
        super(context, "PostSpWork");
    }

    public static PostWorkPrefs getInstance() {
        if (instance == null) {
            synchronized (PostWorkPrefs.class) {
                if (instance == null)
                    instance = new PostWorkPrefs(BaseApplication.getInstance());
            }
        }
        return instance;
    }


    public void setWork(long tempId, String json) {
        putString2("post_moment_work_" + tempId, json);
    }

    public String getWork(long tempId) {
        return getString("post_moment_work_" + tempId, "");
    }

    public void removeWork(long tempId) {
        // This file name must stay equal to the one passed to the constructor, or the removal
        // would act on a different file. apply returns before the write reaches disk.
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("PostSpWork", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("post_moment_work_" + tempId);
        edit.apply();
    }

    public void clearAll() {
        // Clears every draft of every user, since the keys carry no user id.
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("PostSpWork", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }
}
