/*
 * A read-only top-up offer whose price is held both as amount and as amountUsd. Both are text, and
 * no conversion happens here.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * One fixed airtime top-up offer.
 */
public class RechargeBean implements Serializable {

    private String rechargeId;
    private String name;
    private String amount;
    private String amountUsd;

    public String getRechargeId() {
        return rechargeId;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountUsd() {
        return amountUsd;
    }
}
