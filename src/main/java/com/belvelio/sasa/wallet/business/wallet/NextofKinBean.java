/*
 * Holds one next-of-kin record for the wallet owner as plain String fields with getters. Only
 * nationality and nationalityName have setters in this class, so the other fields keep whatever
 * values they were given by other means.
 */
package com.belvelio.sasa.wallet.business.wallet;

import java.io.Serializable;

/**
 * Next-of-kin details of the wallet owner; nationality is the country's alpha-3 code and
 * dateOfBirth is ddMMyyyy.
 */
public class NextofKinBean implements Serializable {

    /**
     * Values are stored as given: no getter trims, validates or defaults them, so each returns
     * null until it has been set.
     */
    private String firstName;
    private String middleName;
    private String lastName;
    private String relationShip;
    private String contactNumber;
    /**
     * The code and the display name are separate fields, so setting one leaves the other
     * unchanged; callers must keep them in step.
     */
    private String nationality;
    private String nationalityName;
    private String nationalIDNumber;
    /**
     * Kept as an eight-digit String, with two digits for the day, two for the month and four for
     * the year; nothing here parses or checks it.
     */
    private String dateOfBirth;

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getNationalityName() {
        return nationalityName;
    }

    public void setNationalityName(String nationalityName) {
        this.nationalityName = nationalityName;
    }

    public String getNationalIDNumber() {
        return nationalIDNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
