/*
 * Serializable result holder for a gift card payment: account data, amounts, counts, the related
 * message ids and times, pay state and recipient phone. Every field has a plain getter and setter
 * with no checks or conversion.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class PayGiftCardReturnDataBean implements Serializable {

    private String accountName;
    /**
     * Typed as Object, like number and singleAmount, so any value kind can be stored; callers must
     * check the runtime type before doing arithmetic on it.
     */
    private Object totalAmount;
    private String openId;
    private int accountId;
    /**
     * Kept as a String, unlike the Object-typed number, so the two cannot be compared without
     * conversion.
     */
    private String remainderNumber;
    private String clientMsgId;
    private String msgId;

    /**
     * Text form, while sendTime and expiredTime below are longs; nothing here converts between
     * them.
     */
    private String msgTime;
    private Object number;
    private Object singleAmount;
    private long sendTime;
    private long expiredTime;


    /**
     * A String here, whereas MyMessageJson4Wallet keeps its payState as an int.
     */
    private String payState;

    private String toMobile;

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Object getNumber() {
        return number;
    }

    public void setNumber(Object number) {
        this.number = number;
    }

    public Object getSingleAmount() {
        return singleAmount;
    }

    public void setSingleAmount(Object singleAmount) {
        this.singleAmount = singleAmount;
    }

    public Object getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Object totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRemainderNumber() {
        return remainderNumber;
    }

    public void setRemainderNumber(String remainderNumber) {
        this.remainderNumber = remainderNumber;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getToMobile() {
        return toMobile;
    }

    public void setToMobile(String toMobile) {
        this.toMobile = toMobile;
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
}
