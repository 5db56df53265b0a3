/*
 * Holds one country entry for the wallet service: its name, code and id, each a plain string with
 * a getter and setter.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class WalletServiceRegion implements Serializable {

    /**
     * The setters store values exactly as given, so null or empty strings are accepted without any
     * check.
     */
    private String country;
    private String countryCode;
    private String countryId;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
