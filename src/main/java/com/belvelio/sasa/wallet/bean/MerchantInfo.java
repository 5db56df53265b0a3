package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * Merchant found by its merchant code.
 */
public class MerchantInfo implements Serializable {

    private String merchantName;

    public String getMerchantName() {
        return merchantName;
    }
}
