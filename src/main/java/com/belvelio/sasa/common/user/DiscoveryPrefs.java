/*
 * Stores two chosen countries, the discovery filter and the registration country, each as an id
 * and name pair in the "discovery" preferences. The setters write the id and the name together,
 * and the getters return "" when nothing is stored.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class DiscoveryPrefs extends PrefsBase {

    private static DiscoveryPrefs instance;

    private DiscoveryPrefs(Context context) {
        super(context, "discovery");
    }

    public static final DiscoveryPrefs getInstance() {
        if (instance == null) {
            synchronized (DiscoveryPrefs.class) {
                if (instance == null) {
                    instance = new DiscoveryPrefs(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The id and the name are separate keys, so the pair only stays matched when it is written
     * through this method.
     */
    public void setCountry(String id, String name) {
        putString2("discovery_country_id", id);
        putString2("discovery_country_name", name);
    }

    public String getCountryId() {

        return getString("discovery_country_id", "");
    }

    public String getCountryName() {

        return getString("discovery_country_name", "");
    }

    public void setRegCountry(String id, String name) {
        putString2("discovery_reg_country_id", id);
        putString2("discovery_reg_country_name", name);
    }

    public String getRegCountryId() {

        return getString("discovery_reg_country_id", "");
    }

    public String getRegCountryName() {

        return getString("discovery_reg_country_name", "");
    }

    /**
     * Does the same as clear. commit writes the emptied file synchronously on the calling thread
     * and drops the registration country along with the discovery one.
     */
    public void clear2() {
        prefs.edit().clear().commit();
    }

    /** Removes every stored value. */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
