/*
 * Holds a contact card: name parts, title, organization, mobile, email, address, image, QR code,
 * user id and a deletion marker.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class UserContactCardBean implements Serializable {

    /**
     * Seven fields, address, email, firstName, lastName, mobile, organization and title, can be
     * edited; the other four are read-only here.
     */
    private String address;
    private String email;
    private String firstName;
    private String image;
    /**
     * An int, so values other than 0 and 1 can be stored; like image, qrCode and userId it has no
     * setter.
     */
    private int isDeleted;
    private String lastName;
    private String mobile;
    private String organization;
    private String qrCode;
    private String title;
    /**
     * Read-only; a card built by the app keeps a null userId unless it is set reflectively.
     */
    private String userId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getImage() {
        return image;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }
}
