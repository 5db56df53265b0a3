/*
 * A read-only voice product whose four fields are set once by the constructor. It has the same
 * shape as QueryAirtimeDataBean.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * A voice airtime product shown in the voice list.
 */
public class QueryAirtimeVoiceBean implements Serializable {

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

    /**
     * All four parameters are Strings, so swapping two arguments still compiles but stores the
     * wrong values.
     */
    public QueryAirtimeVoiceBean(String amount, String productType, String pricePlanCode, String displayText) {
        this.amount = amount;
        this.productType = productType;
        this.pricePlanCode = pricePlanCode;
        this.displayText = displayText;
    }
}
