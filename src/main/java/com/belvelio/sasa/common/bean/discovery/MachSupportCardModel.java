/*
 * Holds a merchant account string and an open payment id string as a serializable pair; both start
 * null and are read and replaced only through their plain getters and setters.
 */
package com.belvelio.sasa.common.bean.discovery;

import java.io.Serializable;

public class MachSupportCardModel implements Serializable {
    private String merchantAccount;
    private String openPaymentId;

    public String getMerchantAccount() {
        return merchantAccount;
    }

    public void setMerchantAccount(String merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }

    public void setOpenPaymentId(String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }
}
