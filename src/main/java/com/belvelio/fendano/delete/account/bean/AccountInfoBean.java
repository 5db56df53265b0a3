package com.belvelio.fendano.delete.account.bean;

import java.io.Serializable;
import java.util.List;

/** Contact details and linked sign-in accounts shown on the verify step of account deletion. */
public class AccountInfoBean implements Serializable {

    private String mobile;
    private String countryCode;
    private String email;
    private List<PlatformBean> oauthList;

    public String getMobile() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEmail() {
        return email;
    }

    public List<PlatformBean> getOauthList() {
        return oauthList;
    }


    /** A linked third-party account: type 1 Facebook, 2 Google, 5 Twitter. */
    public static class PlatformBean implements Serializable {

        private int type;

        public int getType() {
            return type;
        }
    }
}
