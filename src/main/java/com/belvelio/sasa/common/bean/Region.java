/*
 * Holds a country's names and codes, a status, an index tag, a selection flag and a write-only
 * type, and orders regions for the picker list.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** A country or region of the country-code picker. */
public class Region implements Serializable, Comparable<Region> {

    private String alphaCode3;
    private String countryCode;
    private String countryId;
    private String countryName;
    private int status;
    private String tag;
    /**
     * Mutable flag with getter and setter, not used by compareTo.
     */
    private boolean selected;
    private int type;

    public String getAlphaCode3() {
        return alphaCode3;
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

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }


    /** By index letter (tag), then by name; the picker puts a header on each first letter. */
    @Override
    public int compareTo(Region other) {
        // String.valueOf turns a null tag into the text "null" instead of throwing; since
        // lowercase letters sort after uppercase, "null" lands after a tag "Z".
        int c = String.valueOf(tag).compareTo(String.valueOf(other.tag));
        // Ties on the tag fall back to the name: with tag A on both, Albania against Angola
        // compares l with n, so Albania sorts first.
        return c != 0 ? c : String.valueOf(countryName).compareTo(String.valueOf(other.countryName));
    }
}
