/*
 * Stores the remittance session in the "RemitSp" preferences: access and refresh tokens, user
 * account, server version, country details and profile id. clearSession empties the token and the
 * account but keeps the refresh token, country and profile values. All keys are shared by every
 * user except the login flag, which gets a suffix. The version defaults to 3 when unset.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class RemitPrefs extends PrefsBase {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RemitPrefs instance;

    private RemitPrefs(Context context) {
        super(context, "RemitSp");
    }

    public static RemitPrefs getInstance() {
        if (instance == null) {
            synchronized (RemitPrefs.class) {
                if (instance == null) {
                    instance = new RemitPrefs(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void clearToken() {
        // Writes "" instead of removing the key, so getToken reads "" in either case.
        setToken("");
    }

    public void clearSession() {
        setToken("");
        setUserAccount("");
    }

    public void setLoginFlag(String userId, boolean flag) {
        putBoolean2("remit_is_login" + userId, flag);
    }

    /**
     * With no version stored, the default 3 selects the "_s_africa" key.
     */
    public Boolean isLoginFlagSet() {
        // version 2 uses the "_europe" flag, every other version the "_s_africa" one
        int serverType = getInt("version_remit", 3);
        String suffix = (serverType == 2) ? "_europe" : "_s_africa";
        return getBoolean("remit_is_login" + suffix, false);
    }

    public void setToken(String token) {
        putString2("token_remit", token);
    }

    public void setRefreshToken(String refreshToken) {
        putString2("token_refresh_remit", refreshToken);
    }

    public String getRefreshToken() {
        return getString("token_refresh_remit", "");
    }

    public String getToken() {
        return getString("token_remit", "");
    }

    //版本
    public void setVersion(int version) {
        putInt2("version_remit", version);
    }

    public int getVersion() {
        // The default 3 matches the one used by isLoginFlagSet, which reads the same
        // "version_remit" key.
        return getInt("version_remit", 3);
    }

    public void setUserAccount(String userAccount) {
        putString2("remit_user_account", userAccount);
    }

    public String getUserAccount() {
        return getString("remit_user_account", "");
    }

    public String getCountryId() {
        return getString("countryId_remit", "");
    }

    public void setCountryId(String countryId) {
        putString2("countryId_remit", countryId);
    }

    public String getCountryCode() {
        return getString("countryCode_remit", "");
    }

    public void setCountryCode(String code) {
        putString2("countryCode_remit", code);
    }

    //国际电话码
    public void setAreaCode(String code) {
        putString2("areaCode_remit", code);
    }

    public String getCountryName() {
        return getString("countryName_remit", "");
    }

    public void setCountryName(String countryId) {
        putString2("countryName_remit", countryId);
    }

    public String getProfileId() {
        return getString("profileId_remit", "");
    }

    public void setProfileId(String profileId) {
        putString2("profileId_remit", profileId);
    }

}
