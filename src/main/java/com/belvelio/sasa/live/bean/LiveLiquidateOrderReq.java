/*
 * Holds a currency list plus a quantity and a payment amount, each in two forms, with plain
 * accessors.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

public class LiveLiquidateOrderReq implements Serializable {

    private List<CurrencyListDTO> currencyList;
    /**
     * Each string form is independent of its counterpart: setQuantity does not update quantityStr,
     * and nothing converts paymentAmount to paymentAmountStr or back.
     */
    private String paymentAmountStr;
    private String quantityStr;
    /**
     * The only numeric field, a long defaulting to 0, while both amounts stay strings.
     */
    private long quantity;
    private String paymentAmount;

    public List<CurrencyListDTO> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(List<CurrencyListDTO> currencyList) {
        this.currencyList = currencyList;
    }

    public String getPaymentAmountStr() {
        return paymentAmountStr;
    }

    public void setPaymentAmountStr(String paymentAmountStr) {
        this.paymentAmountStr = paymentAmountStr;
    }

    public String getQuantityStr() {
        return quantityStr;
    }

    public void setQuantityStr(String quantityStr) {
        this.quantityStr = quantityStr;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

}
