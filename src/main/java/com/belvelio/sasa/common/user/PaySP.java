/*
 * Read-only facade that forwards the security phone, its country code, the country and the pay
 * password to PaySharedPrefs, so each value depends on the user logged in at call time.
 */
package com.belvelio.sasa.common.user;

/**
 * Security phone and country of the pay account, read from PaySharedPrefs.
 */
public class PaySP {

    private static final PaySP instance = new PaySP();

    public static PaySP getInstance() {
        return instance;
    }

    public String getCountryCode() {
        return PaySharedPrefs.getInstance().getSecurityMobileCode();
    }

    public String getPhoneNumber() {
        return PaySharedPrefs.getInstance().getSecurityMobile();
    }

    public String getCountryIso() {
        return PaySharedPrefs.getInstance().getCountry();
    }

    public String getPayPassword() {
        return PaySharedPrefs.getInstance().getPayPassword();
    }
}
