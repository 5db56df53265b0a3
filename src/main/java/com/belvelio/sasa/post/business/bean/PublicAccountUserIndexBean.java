/*
 * Read-only profile of a public account: name, handle, images, category, intro, contact fields,
 * opening hours and an optional nested location. Nothing is computed, so each getter returns
 * exactly what was filled in. Absent strings are null and absent ints are 0.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A public (business) account's profile.
 */
public class PublicAccountUserIndexBean implements Serializable {

    private String name;
    private String username;
    private int type;
    private String head;
    private String cover;
    private String activeIcon;
    private int activeType;
    private String category;
    private String intro;
    private String website;
    private String email_vw;
    private String phone_vw;
    /**
     * Opening hours are plain strings; nothing here parses them or checks that start comes before
     * end.
     */
    private String workingStartTime;
    private String workingEndTime;
    /**
     * Null when no location was supplied, so check it before reading address, city or postal.
     */
    private Location location;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public int getType() {
        return type;
    }

    public String getHead() {
        return head;
    }

    public String getCover() {
        return cover;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }

    public String getCategory() {
        return category;
    }

    public String getIntro() {
        return intro;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail_vw() {
        return email_vw;
    }

    public String getPhone_vw() {
        return phone_vw;
    }

    public String getWorkingStartTime() {
        return workingStartTime;
    }

    public String getWorkingEndTime() {
        return workingEndTime;
    }

    public Location getLocation() {
        return location;
    }


    /**
     * Postal address block of three free-text strings, all read-only.
     */
    public static class Location implements Serializable {
        private String address;
        private String city;
        private String postal;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getPostal() {
            return postal;
        }

    }
}
