/*
 * Holds only the new QR code string returned after a reset.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;

/**
 * 作用: 重置二维码的返回
 **/
public class RefreshQRCodeBean implements Serializable {
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }
}
