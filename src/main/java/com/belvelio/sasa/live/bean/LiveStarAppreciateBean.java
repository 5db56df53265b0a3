/*
 * Collects the appreciation account form: account type, licence, user name, VAT number and the
 * path of the chosen image. Each field is written through its own setter as the form is filled, so
 * the state builds up step by step.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** Appreciation account form kept while the user picks a licence image. */
public class LiveStarAppreciateBean implements Serializable {

    /**
     * Has a setter but no getter, so the type can be recorded here yet not read back from this
     * class.
     */
    private int accountType;
    private String license;
    private String username;
    private String vatNumber;
    private String imagePath;

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
