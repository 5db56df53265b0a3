/*
 * One saved biller, merchant or number. The fields for every kind sit side by side, and
 * collectionType tells them apart. The id and the embedded tbWalletService are read-only;
 * everything else has a setter.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * A saved biller, merchant or number; top is 1 when pinned.
 */
public class WalletCollectionModel implements Serializable {

    /**
     * The id has no setter and stays 0 until reflection fills it.
     */
    private int id;
    private String collectionAlias;
    private int collectionType;
    private String merchantCode;
    private String mobile;
    private String accountNo;
    private String billerCode;
    private String countryId;
    /**
     * countryId and serviceId also appear on the embedded BillerItem, and nothing here keeps the
     * copies in step.
     */
    private String serviceId;
    /**
     * The default is 0, which means not pinned until set to 1.
     */
    private int top;
    /**
     * This is the full biller service carried with the entry. It is null unless it is filled, and
     * there is no setter.
     */
    private BillerModel.BillerItem tbWalletService;

    public int getId() {
        return id;
    }

    public String getCollectionAlias() {
        return collectionAlias;
    }

    public void setCollectionAlias(String collectionAlias) {
        this.collectionAlias = collectionAlias;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getBillerCode() {
        return billerCode;
    }

    public void setBillerCode(String billerCode) {
        this.billerCode = billerCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public BillerModel.BillerItem getTbWalletService() {
        return tbWalletService;
    }
}
