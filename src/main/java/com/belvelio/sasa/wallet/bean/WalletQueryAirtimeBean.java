package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * One airtime product as returned by the server; productType VOICE or DATA.
 */
public class WalletQueryAirtimeBean implements Serializable {

    private String amount;
    private String productType;
    private String pricePlanCode;
    private String displayText;

    public String getAmount() {
        return amount;
    }

    public String getProductType() {
        return productType;
    }

    public String getPricePlanCode() {
        return pricePlanCode;
    }

    public String getDisplayText() {
        return displayText;
    }
}
