/*
 * Carries one ad campaign both ways: the campaign screens fill its settable fields, and the same
 * class holds the campaign the ad APIs send back. It only stores values; no setter checks or
 * derives anything, so any rule about ranges or consistency between fields lives with the callers.
 * Several fields can be read but have no setter, and two can be set but have no getter.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.Region;
import java.io.Serializable;
import java.util.List;

/**
 * An ad campaign: the draft the campaign screens fill in (sent to createCampaign) and the
 * campaign the ad APIs return.
 */
public class AdCampaignBean implements Serializable {

    /**
     * Read-only to callers: there is a getter but no setter, so a draft built only through the
     * setters leaves it null.
     */
    private String campaignId;
    private int status;
    private int articleType;
    private String adText;
    /** Call-to-action button type. */
    private int button;
    private String website;
    /** 1 automatic audience, else the chosen gender/age/regions. */
    private int audiance;
    /**
     * Stored as given; minAge and maxAge are not checked against each other, so setting 40 and
     * then 18 keeps both values.
     */
    private int gender;
    private int minAge;
    private int maxAge;
    /**
     * Kept apart from regionList: setting one does not update the other, so a change of the chosen
     * regions must set both if both are read later.
     */
    private List<String> location;
    private List<Region> regionList;
    /**
     * The amount is held as text; budgetStr is a separate field that setBudget does not refresh.
     */
    private String budget;
    private String budgetStr;
    private String balanceStr;
    /** Feed rows between two ads. */
    private int adIntervalRow;
    /**
     * Each date has a numeric value and a text form in separate fields; setStartDate does not
     * touch startDateStr, so changing a date means calling both setters.
     */
    private long startDate;
    private String startDateStr;
    private long endDate;
    private String endDateStr;
    /** Card number, empty when paying with ad credits. */
    private String card;
    /** "visa" or "adCredits". */
    private String payments;

    public String getCampaignId() {
        return campaignId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getArticleType() {
        return articleType;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getAudiance() {
        return audiance;
    }

    public void setAudiance(int audiance) {
        this.audiance = audiance;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public List<String> getLocation() {
        return location;
    }

    public void setLocation(List<String> location) {
        this.location = location;
    }

    public List<Region> getRegionList() {
        return regionList;
    }

    public void setRegionList(List<Region> regionList) {
        this.regionList = regionList;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getBudgetStr() {
        return budgetStr;
    }

    public void setBudgetStr(String budgetStr) {
        this.budgetStr = budgetStr;
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public int getAdIntervalRow() {
        return adIntervalRow;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public void setStartDateStr(String startDateStr) {
        this.startDateStr = startDateStr;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }

    /**
     * card and payments have setters but no getters in this class.
     */
    public void setCard(String card) {
        this.card = card;
    }

    public void setPayments(String payments) {
        this.payments = payments;
    }
}
