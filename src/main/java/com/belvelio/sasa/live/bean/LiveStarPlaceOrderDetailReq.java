/*
 * Plain serializable holder for a place-order detail: a BaseResp, the pay amount, currency and
 * method, a package id, order info and a list of CurrencyListDTO entries. Each field has a plain
 * getter and setter that store and return values as given, with no checks or conversion.
 */
package com.belvelio.sasa.live.bean;

import com.belvelio.sasa.common.http.BaseResp;

import java.io.Serializable;
import java.util.List;

public class LiveStarPlaceOrderDetailReq implements Serializable {

    private BaseResp baseResp;
    /**
     * payAmount and payAmountStr are separate fields, and nothing here derives one from the other,
     * so each must be set on its own.
     */
    private String payAmount;
    private String payAmountStr;
    /**
     * Primitive, so it reads 0 until set, while the String fields read null; payCurrencyStr is
     * likewise never derived from this value.
     */
    private int payCurrency;
    private String payCurrencyStr;
    private String payMethod;
    private String packageId;
    private String orderInfo;
    /**
     * The getter returns and the setter stores this same list reference, so a caller's later
     * changes to the list show up here.
     */
    private List<CurrencyListDTO> currencyList;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }

    public void setBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayAmountStr() {
        return payAmountStr;
    }

    public void setPayAmountStr(String payAmountStr) {
        this.payAmountStr = payAmountStr;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<CurrencyListDTO> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(List<CurrencyListDTO> currencyList) {
        this.currencyList = currencyList;
    }

    public int getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(int payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getPayCurrencyStr() {
        return payCurrencyStr;
    }

    public void setPayCurrencyStr(String payCurrencyStr) {
        this.payCurrencyStr = payCurrencyStr;
    }

}
