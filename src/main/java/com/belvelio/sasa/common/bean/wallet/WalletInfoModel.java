/*
 * Read-only wallet details: a QR code string, a security phone, its code and an int status; with
 * no setters, all stay null or 0 unless filled reflectively.
 */
package com.belvelio.sasa.common.bean.wallet;

import java.io.Serializable;

public class WalletInfoModel implements Serializable {

    private String qrCode;
    private String securityMobile;
    private String securityMobileCode;
    private int status;

    public String getQrCode() {
        return qrCode;
    }

    public String getSecurityMobile() {
        return securityMobile;
    }

    public String getSecurityMobileCode() {
        return securityMobileCode;
    }

    public int getStatus() {
        return status;
    }
}
