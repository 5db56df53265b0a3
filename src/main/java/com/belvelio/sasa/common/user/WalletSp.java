/*
 * Wallet data in the "wallet" preferences. The finger token, secure phone code and number, and
 * cached service values use keys ending with the current user id. The service country id, name and
 * code use fixed keys shared by every user on the device. Every getter returns an empty string
 * when nothing is stored. The methods at the end only forward, so both names reach the same keys.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class WalletSp extends PrefsBase {
    /**
     * Prefix for the per-user key, completed with the user id on each call.
     */
    private final String fingerTokenKey = "wallet_finger_token";
    private static WalletSp instance;

    private WalletSp(Context context) {
        super(context, "wallet");
    }

    public static WalletSp getInstance() {
        if (instance == null) {
            synchronized (WalletSp.class) {
                if (instance == null) {
                    instance = new WalletSp(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void setFingerToken(String fingerToken) {
        String key = fingerTokenKey + UserCookies.getUserInfo().getUserId();

        putString2(key, fingerToken);
    }

    public String getFingerToken() {
        String key = fingerTokenKey + UserCookies.getUserInfo().getUserId();

        return getString(key, "");
    }

    public boolean hasFingerToken() {
        // True only for a stored non-empty token. TextUtils.isEmpty treats both null and "" as
        // empty.
        return !TextUtils.isEmpty(getFingerToken());
    }

    public void setServiceCountry(String id, String name) {
        // Id and name are written as two separate entries under fixed keys, not per user.
        putString2("wallet_service_country_id", id);
        putString2("wallet_service_country_name", name);
    }

    public String getServiceCountryId() {
        return getString("wallet_service_country_id", "");
    }

    public String getServiceCountryName() {
        return getString("wallet_service_country_name", "");
    }

    public String getServiceCountryCode() {
        // The code is written only by setServiceCountryCode; setServiceCountry does not set it.
        return getString("wallet_service_country_code", "");
    }

    public void setServiceCountryCode(String code) {
        putString2("wallet_service_country_code", code);
    }

    public void clearServiceCountry() {
        setFingerToken("");
    }

    public String getServiceCacheValue(String key, String id) {
        // The key joins the user id, key and id with dashes. For user 42, key "fee" and id "7" it
        // is "wallet_service_cache_key42-fee-7".
        return getString("wallet_service_cache_key" + UserCookies.getUserInfo().getUserId() + "-" + key + "-" + id, "");
    }

    public void setServiceCacheValue(String key, String id, String value) {
        putString2("wallet_service_cache_key" + UserCookies.getUserInfo().getUserId() + "-" + key + "-" + id, value);
    }

    public void setSecurePhoneCode(String phoneCode) {
        // Per-user key, built the same way as the finger token key.
        String key = "wallet_secure_phone_code" + UserCookies.getUserInfo().getUserId();
        putString2(key, phoneCode);
    }

    public String getSecurePhoneCode() {
        String key = "wallet_secure_phone_code" + UserCookies.getUserInfo().getUserId();
        return getString(key, "");
    }

    public void setSecurePhoneNumber(String phoneNumber) {
        String key = "wallet_secure_phone_number" + UserCookies.getUserInfo().getUserId();
        putString2(key, phoneNumber);
    }

    public String getSecurePhoneNumber() {
        String key = "wallet_secure_phone_number" + UserCookies.getUserInfo().getUserId();
        return getString(key, "");
    }

    /** Same value as setSecurePhoneCode. */
    public void setSecurityMobileCode(String phoneCode) {
        // Writes the same key as setSecurePhoneCode.
        setSecurePhoneCode(phoneCode);
    }

    /** Same value as setSecurePhoneNumber. */
    public void setSecurityMobile(String phoneNumber) {
        setSecurePhoneNumber(phoneNumber);
    }

    /** Same value as getServiceCountryId. */
    public String getCountryId() {
        return getServiceCountryId();
    }

    /** Same value as getServiceCountryCode. */
    public String getCountry() {
        // Returns the country code, not the id.
        return getServiceCountryCode();
    }
}
