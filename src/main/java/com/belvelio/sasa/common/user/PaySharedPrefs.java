/*
 * Stores pay account values for the current user in the "PaySp" preferences file, reached through
 * a lazily built singleton. Every key is a fixed name with the user id appended on each call, so
 * the entries read follow whichever user is logged in. Strings pass through read and write, and
 * write stores null as "", so an unset value and a null one look the same. Balance visibility is
 * the one int. setValue wipes every key and then writes a new token.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

/**
 * Pay account data of the current user: the account token (read under several names), open id,
 * country, security phone and token amount. Keys carry the user id.
 */
public class PaySharedPrefs extends PrefsBase {

    private static PaySharedPrefs instance;

    private PaySharedPrefs(Context context) {
        super(context, "PaySp");
    }

    public static PaySharedPrefs getInstance() {
        if (instance == null) {
            synchronized (PaySharedPrefs.class) {
                if (instance == null) {
                    instance = new PaySharedPrefs(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private String key(String name) {
        // Example: "pay_country" with user id 12 gives "pay_country12".
        return name + UserCookies.getUserInfo().getUserId();
    }

    private String read(String name) {
        // Default "" means a string getter never returns null for a missing key.
        return getString(key(name), "");
    }

    private void write(String name, String value) {
        // Storing "" for null means a getter never returns null, and the caller cannot tell a
        // cleared value from one never set.
        putString2(key(name), value == null ? "" : value);
    }

    // ---------- account token ----------

    public String getAccountToken() {
        return read("pay_account_token");
    }

    public void setAccountToken(String token) {
        write("pay_account_token", token);
    }

    public String getPayToken() {
        return getAccountToken();
    }

    public void setPayToken(String token) {
        setAccountToken(token);
    }

    public String getToken() {
        return getAccountToken();
    }

    public String getAccessToken() {
        return getAccountToken();
    }

    public String getUserToken() {
        return getAccountToken();
    }

    /**
     * Returns the stored account token, not the user id that the keys are built from.
     */
    public String getUserId() {
        return getAccountToken();
    }

    public String getUid() {
        // Same as getUserId: the account token is returned.
        return getAccountToken();
    }

    // ---------- account ----------

    public String getOpenId() {
        return read("pay_open_id");
    }

    public void setOpenId(String openId) {
        write("pay_open_id", openId);
    }

    public String getCountry() {
        return read("pay_country");
    }

    public void setCountry(String country) {
        write("pay_country", country);
    }

    public String getCountryName() {
        return read("pay_country_name");
    }

    public void setCountryName(String countryName) {
        write("pay_country_name", countryName);
    }

    public String getSecurityMobile() {
        return read("pay_security_mobile");
    }

    public void setSecurityMobile(String mobile) {
        write("pay_security_mobile", mobile);
    }

    public String getSecurityMobileCode() {
        return read("pay_security_mobile_code");
    }

    public void setSecurityMobileCode(String code) {
        write("pay_security_mobile_code", code);
    }

    public String getSecurePhoneNumber() {
        return getSecurityMobile();
    }

    public String getSecurePhoneCode() {
        return getSecurityMobileCode();
    }

    public String getTokenCount() {
        return read("pay_tokens_amount");
    }

    public void setTokensAmount(String amount) {
        write("pay_tokens_amount", amount);
    }

    /**
     * Returns the token amount stored by setTokensAmount.
     */
    public String getDisplayAccount() {
        return getTokenCount();
    }

    public String getBlockChain() {
        return read("pay_block_chain");
    }

    public void setBlockChain(String blockChain) {
        write("pay_block_chain", blockChain);
    }

    /** 1 shows the balance, 0 hides it. */
    public int getBalanceVisibility() {
        // Defaults to 1, so the balance shows for a user who never changed it.
        return getInt(key("pay_balance_visibility"), 1);
    }

    public void setBalanceVisibility(int visibility) {
        putInt2(key("pay_balance_visibility"), visibility);
    }

    public String getLastQuery() {
        return read("pay_last_query");
    }

    public String getPayPassword() {
        return read("pay_password");
    }

    /** Clears every value of the current user by writing the given value over the token. */
    public void setValue(String value) {
        // The removals share one editor and one synchronous commit; afterwards every string getter
        // returns "" and getBalanceVisibility returns 1, except for the token, which the next line
        // sets. The keys belong to the user logged in at call time.
        prefs.edit()
                .remove(key("pay_account_token"))
                .remove(key("pay_open_id"))
                .remove(key("pay_country"))
                .remove(key("pay_country_name"))
                .remove(key("pay_security_mobile"))
                .remove(key("pay_security_mobile_code"))
                .remove(key("pay_tokens_amount"))
                .remove(key("pay_block_chain"))
                .remove(key("pay_balance_visibility"))
                .remove(key("pay_last_query"))
                .remove(key("pay_password"))
                .commit();
        setAccountToken(value);
    }
}
