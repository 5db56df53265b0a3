package com.belvelio.sasa.common.http.pay.bean;

import java.io.Serializable;

/**
 * Holds pay account data: status, token, open id, country, security mobile, token amount and block
 * chain. Only some fields have setters.
 */
public class PayTokenBean implements Serializable {
    /**
     * Defaults to 0 until set.
     */
    private int accountStatus;
/**
 * accountToken, openId, country, countryName and the two security mobile fields have getters only,
 * so this class never assigns them itself.
 */
private String accountToken;
    private String openId;
    private String country;
    private String countryName;
    private String securityMobileCode;
    private String securityMobile;

    private String tokensAmount;
    private String blockChain;




    public String getBlockChain() {
        return blockChain;
    }

    public void setBlockChain(String blockChain) {
        this.blockChain = blockChain;
    }

    public String getTokensAmount() {
        return tokensAmount;
    }

    public void setTokensAmount(String tokensAmount) {
        this.tokensAmount = tokensAmount;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getSecurityMobileCode() {
        return securityMobileCode;
    }

    public String getSecurityMobile() {
        return securityMobile;
    }

    @Override
    public String toString() {
        // The text covers only the token, id, country and mobile fields; accountStatus,
        // tokensAmount and blockChain are left out.
        return "PayTokenBean{" +
                "accountToken='" + accountToken + '\'' +
                ", openId='" + openId + '\'' +
                ", country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", securityMobileCode='" + securityMobileCode + '\'' +
                ", securityMobile='" + securityMobile + '\'' +
                '}';
    }
}
