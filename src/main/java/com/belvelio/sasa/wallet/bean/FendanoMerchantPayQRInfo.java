/*
 * Serializable holder for four merchant payment values: merchant code, open payment id, pay number
 * and merchant name. Each is a String with a getter and setter.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class FendanoMerchantPayQRInfo implements Serializable {
    
    /**
     * None of the setters validate, so each field stays null until it is set.
     */
    private String merchantCode;
    
    private String openPaymentId;
    
    private String payNumber;
    
    private String merchantName;

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }

    public void setOpenPaymentId(String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public void setPayNumber(String payNumber) {
        this.payNumber = payNumber;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
