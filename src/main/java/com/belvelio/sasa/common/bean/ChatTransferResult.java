/*
 * Result of a chat money transfer, held as a plain Serializable bean; unlike the LitePal beans in
 * this package it does not extend LitePalSupport. Its fields are reached only through accessors,
 * and several of them have just a setter or just a getter.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class ChatTransferResult implements Serializable {

    private String clientMsgId;
    private String currencyColor;
    private String currencyName;
    /**
     * currencyType and payState are ints with no setter here, so they read 0 when never filled,
     * and callers cannot tell that apart from a real 0.
     */
    private int currencyType;
    /**
     * The amount is kept as text, so this class does no numeric parsing or rounding, and callers
     * must convert it themselves.
     */
    private String money;
    private String msgId;
    /**
     * msgTime is also text, returned exactly as the setter received it.
     */
    private String msgTime;
    private String payMethod;
    private String payOrderId;
    private int payState;
    private String mobile;
    private String openPaymentId;
    private String remarks;
    private String toId;
    private String toMobile;
    /**
     * type is a string of its own, separate from the numeric currencyType.
     */
    private String type;
    private String detailUrl;

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getCurrencyColor() {
        return currencyColor;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public int getPayState() {
        return payState;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }

    public void setOpenPaymentId(String openPaymentId) {
        this.openPaymentId = openPaymentId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setToMobile(String toMobile) {
        this.toMobile = toMobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
