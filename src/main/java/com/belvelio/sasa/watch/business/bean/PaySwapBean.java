/*
 * One quote held as four Strings: an amount and a currency on the source side, and the converted
 * amount and currency on the target side.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * An exchange rate quote between the package currency and the payment currency.
 */
public class PaySwapBean implements Serializable {
    /**
     * Amounts are Strings, not numbers, so no rounding or arithmetic happens here; callers must
     * parse them before comparing or summing.
     */
    private String sourceAmount;
    private String sourceCurrency;
    private String targetAmount;
    /**
     * The target fields are held apart from the source fields; nothing checks that the two
     * currencies differ or that the amounts match any rate.
     */
    private String targetCurrency;

    public String getSourceAmount() {
        return sourceAmount;
    }

    public void setSourceAmount(String sourceAmount) {
        this.sourceAmount = sourceAmount;
    }

    public String getSourceCurrency() {
        return sourceCurrency;
    }

    public void setSourceCurrency(String sourceCurrency) {
        this.sourceCurrency = sourceCurrency;
    }

    public String getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }

    public String getTargetCurrency() {
        return targetCurrency;
    }

    public void setTargetCurrency(String targetCurrency) {
        this.targetCurrency = targetCurrency;
    }
}
