/*
 * Wi-Fi finder settings in the "wifi_finder_sp" preferences. The popup switch, the distance
 * trigger (a float), the network signal trigger (an int) and the enabled flag each use a key
 * ending with the current user id, read on each call. The thresholds array is kept only in memory
 * and is never written to the preferences.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class WifiFinderSp extends PrefsBase {
    private static WifiFinderSp instance;
    /**
     * getThresholds returns this array itself. A caller that writes into it changes what later
     * callers see for the life of the singleton.
     */
    private int[] thresholds = new int[]{100, 300, 500, 1000, 1500, 2000};

    private WifiFinderSp(Context context) {
        super(context, "wifi_finder_sp");
    }

    public static final WifiFinderSp getInstance() {
        if (instance == null) {
            synchronized (WifiFinderSp.class) {
                if (instance == null) {
                    instance = new WifiFinderSp(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public int[] getThresholds() {
        return thresholds;
    }

    public boolean isAvailablePopUp() {
        // Reads true when the current user has no stored value.
        return getBoolean("available_pop_up" + UserCookies.getUserInfo().getUserId(), true);
    }


    public void setAvailablePopUp(boolean availablePopUp) {
        putBoolean2("available_pop_up" + UserCookies.getUserInfo().getUserId(), availablePopUp);
    }


    public float getDistanceWithPopUpTrigger() {
        // The key includes "_new" before the user id. It reads 2f when nothing is stored.
        return getFloat("distance_with_pop_up_trigger_new" + UserCookies.getUserInfo().getUserId(), 2f);
    }

    public void setDistanceWithPopUpTrigger(float distanceWithPopUpTrigger) {
        putFloat2("distance_with_pop_up_trigger_new" + UserCookies.getUserInfo().getUserId(), distanceWithPopUpTrigger);
    }


    public int getNetworkSignalWithPopUpTrigger() {
        // Reads 0 when the current user has no stored value.
        return getInt("network_signal_with_pop_up_trigger" + UserCookies.getUserInfo().getUserId(), 0);

    }

    public void setNetworkSignalWithPopUpTrigger(int networkSignalWithPopUpTrigger) {
        putInt2("network_signal_with_pop_up_trigger" + UserCookies.getUserInfo().getUserId(), networkSignalWithPopUpTrigger);
    }

    /** Whether nearby Wi-Fi hotspots are looked up; on unless turned off. */
    public boolean isEnabled() {
        // Stored per user under the current user id.
        return getBoolean("wifi_finder_enabled" + UserCookies.getUserInfo().getUserId(), true);
    }
}
