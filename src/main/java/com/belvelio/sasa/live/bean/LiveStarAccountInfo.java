/*
 * Read-only applicant record for an appreciation account: user id, an integer type code, head and
 * user name, plus the organization name, licence number, licence image, VAT number and a reason
 * text.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** An appreciation (donation) account as applied for. */
public class LiveStarAccountInfo implements Serializable {

    private String userId;
    private int userType;
    private String head;
    private String username;
    private String organizationName;
    private String license;
    /**
     * Kept apart from license, so a record may hold the licence text, its image, or both.
     */
    private String licenseImg;
    private String vatNo;
    private String reason;

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getHead() {
        return head;
    }

    public String getUsername() {
        return username;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getLicense() {
        return license;
    }

    public String getLicenseImg() {
        return licenseImg;
    }

    public String getVatNo() {
        return vatNo;
    }

    public String getReason() {
        return reason;
    }
}
