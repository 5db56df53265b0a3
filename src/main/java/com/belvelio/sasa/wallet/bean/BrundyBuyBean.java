/*
 * A mutable order form for a custom bundle, where every field has a getter and setter. It holds
 * the number to top up (mobileCode and mobile), how the order is paid (payNumber, openPaymentId,
 * bankCardName, type, ariTime), the price (amount, currency, currencyName) and the quantities
 * (data, voice, sms, socialMedia, validPeriod). No check or conversion happens here, so callers
 * must fill in consistent values before sending.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * A custom bundle order: amounts of data (KB), voice (s), SMS and social media (KB), and how it is paid; type 1 airtime, 2 card.
 */
public class BrundyBuyBean implements Serializable {

    /**
     * The area code is kept apart from the number in mobile.
     */
    private String mobileCode;
    private String mobile;
    private String payNumber;
    private String openPaymentId;
    /**
     * The price is held as text, and nothing here parses or validates it.
     */
    private String amount;
    private String currency;
    private String currencyName;
    private String validPeriod;
    /**
     * The quantities are strings in the units given above. For example, data "1024" means 1024 KB
     * and voice "60" means 60 seconds.
     */
    private String data;
    private String sms;
    private String voice;
    private String socialMedia;
    /**
     * The default is 0, which is neither of the two pay methods (1 or 2) until setType is called.
     */
    private int type;
    /**
     * This defaults to false and is stored independently, so nothing in this class ties it to
     * type.
     */
    private boolean ariTime;
    private String bankCardName;

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public void setPayNumber(String payNumber) {
        this.payNumber = payNumber;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }

    public void setOpenPaymentId(String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getSocialMedia() {
        return socialMedia;
    }

    public void setSocialMedia(String socialMedia) {
        this.socialMedia = socialMedia;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAriTime() {
        return ariTime;
    }

    public void setAriTime(boolean ariTime) {
        this.ariTime = ariTime;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public void setBankCardName(String bankCardName) {
        this.bankCardName = bankCardName;
    }
}
