/*
 * Holds four strings with plain accessors and no validation: a payment ID, a platform name, and an
 * app package and class name. It declares no constructor, so instances come from the default one,
 * with every field null until set or filled by deserialization.
 */
package com.belvelio.sasa.common.bean.sdk;

import java.io.Serializable;

public class PaySDKData implements Serializable {
    private String paymentId;
    private String platformName;
    private String appPkgName;
    private String appClassName;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public String getAppClassName() {
        return appClassName;
    }

    public void setAppClassName(String appClassName) {
        this.appClassName = appClassName;
    }
}
