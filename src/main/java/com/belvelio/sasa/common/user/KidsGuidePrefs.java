/*
 * Tracks the kids-mode guide, PIN and open states as "0"/"1" strings in a preferences file named
 * after the user id. The file name is fixed when the singleton is first built, so a later change
 * of user in UserCookies keeps using the first user's file. Every state defaults to "1" when
 * unset.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class KidsGuidePrefs extends PrefsBase {

    private static KidsGuidePrefs instance;

    private KidsGuidePrefs(Context context) {
        super(context, "kids_guide_sp_" + UserCookies.getUserInfo().getUserId());
    }

    /**
     * The passed context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static final KidsGuidePrefs getInstance(Context aContext) {
        if (instance == null) {
            synchronized (KidsGuidePrefs.class) {
                if (instance == null) {
                    instance = new KidsGuidePrefs(aContext);
                }
            }
        }
        return instance;
    }

    public static final KidsGuidePrefs getInstance() {
        return getInstance(BaseApplication.getInstance());
    }

    public String getGuideState() {
        return getString("kids_guide_state", "1");
    }

    public boolean isGuideRequired() {
        // Returns true only when AppConfig.enableBetaFeatures is on and the guide state is exactly
        // "0". With the default "1" it returns false. The null check guards the equals call.
        if (AppConfig.enableBetaFeatures && KidsGuidePrefs.getInstance().getGuideState() != null && KidsGuidePrefs.getInstance().getGuideState().equals("0")) {
            return true;
        }
        return false;
    }

    public void setGuideState(String isTrue) {
        putString2("kids_guide_state", isTrue);
    }

    public String getPinState() {
        return getString("kids_guide_pin_state", "1");
    }

    public void setPinState(String isTrue) {
        putString2("kids_guide_pin_state", isTrue);
    }

    /** Same value as setGuideState ("0" means the watch guide is due). */
    public void setWatchGuide(String state) {
        setGuideState(state);
    }

    /** "0" when kids mode is open for the user, "1" otherwise. */
    public void setUserOpen(String state) {
        putString2("kids_user_open", state);
    }

    /** True when kids mode is open for the user. */
    public boolean isKidsMode() {
        return "0".equals(getString("kids_user_open", "1"));
    }
}
