/*
 * Read-only support contacts: a phone number, an email address and a website. All three are
 * strings that only reflection can fill.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * Contact details of an airtime provider's support.
 */
public class SupportDataBean implements Serializable {

    private String supportNumber;
    private String emailAddress;
    private String websiteLink;

    public String getSupportNumber() {
        return supportNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }
}
