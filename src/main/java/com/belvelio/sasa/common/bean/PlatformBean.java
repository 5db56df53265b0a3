/*
 * Holds a signed-in account's token, user id, name, optional icon, photo url, gender and email,
 * plus an int type, and is Serializable. The three constructors each fill a different subset of
 * these fields, and any field a constructor does not take stays null until its setter is called.
 * Gson reads and writes the id and name under short JSON keys.
 */
package com.belvelio.sasa.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlatformBean implements Serializable {
    /**
     * Fills token, id, name and type; icon, photo url, gender and email stay null.
     */
    public PlatformBean(String authToken, String authUserId, String authUserName,
                        int type) {
        this.authToken = authToken;
        this.authUserId = authUserId;
        this.authUserName = authUserName;
        this.type = type;
    }

    /**
     * Also stores icon, gender and email, but leaves the photo url null.
     */
    public PlatformBean(String authToken, String authUserId, String authUserIcon, String authUserName,
                        String authUserGender, String authUserEmail,
                        int type) {
        this.authToken = authToken;
        this.authUserId = authUserId;
        this.authUserIcon = authUserIcon;
        this.authUserName = authUserName;
        this.authUserGender = authUserGender;
        this.authUserEmail = authUserEmail;
        this.type = type;
    }

    /**
     * The third string here goes to the photo url, not the icon; Java picks this overload over the
     * four-argument one by argument count.
     */
    public PlatformBean(String authToken, String authUserId, String authUserPhotoUrl, String authUserName,
                        int type) {
        this.authToken = authToken;
        this.authUserId = authUserId;
        this.authUserPhotoUrl = authUserPhotoUrl;
        this.authUserName = authUserName;
        this.type = type;
    }

    private int type;
    /**
     * Binds the JSON key uId to authUserId, the field after the blank line.
     */
    @SerializedName("uId")

    private String authUserId;
    private String authUserIcon;
    @SerializedName("uName")
    private String authUserName;
    private String authUserPhotoUrl;
    private String authUserGender;
    private String authUserEmail;
    private String authToken;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public String getAuthUserIcon() {
        return authUserIcon;
    }

    public void setAuthUserIcon(String authUserIcon) {
        this.authUserIcon = authUserIcon;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthUserGender() {
        return authUserGender;
    }

    public void setAuthUserGender(String authUserGender) {
        this.authUserGender = authUserGender;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Maps "m" to 1, "f" to 2, and anything else to 0, including null or "M". equals is called on
     * the literal, so a null gender gives 0 rather than an exception.
     */
    public int getAuthUserGenderInt() {
        return "m".equals(getAuthUserGender()) ? 1 : "f".equals(getAuthUserGender()) ? 2 : 0;
    }

    public String getAuthUserEmail() {
        return authUserEmail;
    }

    public void setAuthUserEmail(String authUserEmail) {
        this.authUserEmail = authUserEmail;
    }
}
