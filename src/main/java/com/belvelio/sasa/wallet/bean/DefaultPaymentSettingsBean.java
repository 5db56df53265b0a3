/*
 * Serializable record of default payment settings, held in public String fields with no accessors
 * or checks, so any field may be null.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class DefaultPaymentSettingsBean implements Serializable {

    public String balanceSource;
    public String balanceWithdrawal;
    public String cardIconUrl;
    public String cardId;
    public String cardNumber;
    public String currency;
    public String mobileNumberCode;
    public String needEx;
    public String payType;
    public String paymentMethond;
    public String walletVersion;
}
