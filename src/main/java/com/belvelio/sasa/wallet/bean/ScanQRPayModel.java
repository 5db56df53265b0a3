/*
 * A read-only payee record with no setters or constructor, so only reflection, such as a JSON
 * parser, can fill it. All fields, including money, are strings.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * Payee decoded from a scanned wallet QR code.
 */
public class ScanQRPayModel implements Serializable {

    private String userId;
    private String nickName;
    private String image;
    private String mobile;
    private String money;
    private String sequenceId;
    private String openPaymentId;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImage() {
        return image;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoney() {
        return money;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }
}
