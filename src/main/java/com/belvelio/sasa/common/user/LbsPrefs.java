/*
 * Persists one LBS list string in the "LbsSp" preferences through a singleton whose key is shared
 * by all users.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class LbsPrefs extends PrefsBase {

    private static LbsPrefs instance;


    private LbsPrefs(Context context) {
        super(context, "LbsSp");
    }

    public static final LbsPrefs getInstance() {
        if (instance == null) {
            synchronized (LbsPrefs.class) {
                if (instance == null)
                    instance = new LbsPrefs(BaseApplication.getInstance());
            }
        }
        return instance;
    }

    public void setLbsList(String lbsList) {
        putString2("tcp_lbs_list_2", lbsList);
    }

    public String getLbsList() {
        // The "{}" default gives callers an empty JSON object rather than "" when nothing is
        // stored.
        return getString("tcp_lbs_list_2", "{}");
    }
}
