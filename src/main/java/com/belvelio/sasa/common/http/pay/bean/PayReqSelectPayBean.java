package com.belvelio.sasa.common.http.pay.bean;

import java.io.Serializable;

/**
 * Carries one selectable payment mode: its id, currency, type, method, account holder names,
 * account state and card artwork. It uses boxed Integer and Boolean so these values can be null
 * when unset.
 */
public class PayReqSelectPayBean implements Serializable {
    private String payerModeId;
    private String defaultCurrency;
    private Integer payType;
    private String paymentMethond;
    private String fastName;
    private String lastName;
    /**
     * accountState is a nullable Boolean and accountStatus is a String; they are separate fields
     * with their own accessors.
     */
    private Boolean accountState;
    private String accountStatus;
    private String cardIconUrl;
    private String backGroundImg;
    private String colorMinImg;
    private String cardLogo;

    /**
     * getPaymentMethond and setPaymentMethond share one field with getPaymentMethod and
     * setPaymentMethod below. A value written through either pair is read back by both.
     */
    public String getPaymentMethond() {
        return paymentMethond;
    }

    public void setPaymentMethond(String paymentMethond) {
        this.paymentMethond = paymentMethond;
    }

    public String getCardIconUrl() {
        return cardIconUrl;
    }

    public void setCardIconUrl(String cardIconUrl) {
        this.cardIconUrl = cardIconUrl;
    }

    public String getBackGroundImg() {
        return backGroundImg;
    }

    public void setBackGroundImg(String backGroundImg) {
        this.backGroundImg = backGroundImg;
    }

    public String getColorMinImg() {
        return colorMinImg;
    }

    public void setColorMinImg(String colorMinImg) {
        this.colorMinImg = colorMinImg;
    }

    public String getCardLogo() {
        return cardLogo;
    }

    public void setCardLogo(String cardLogo) {
        this.cardLogo = cardLogo;
    }

    public String getPayerModeId() {
        return payerModeId;
    }

    public void setPayerModeId(String payerModeId) {
        this.payerModeId = payerModeId;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    /**
     * Second accessor pair for the same paymentMethond field; changing the field affects both
     * pairs.
     */
    public String getPaymentMethod() {
        return paymentMethond;
    }

    public void setPaymentMethod(String paymentMethond) {
        this.paymentMethond = paymentMethond;
    }

    public String getFastName() {
        return fastName;
    }

    public void setFastName(String fastName) {
        this.fastName = fastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Boolean getAccountState() {
        return accountState;
    }

    public void setAccountState(Boolean accountState) {
        this.accountState = accountState;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }
}
