/*
 * Holds the three strings an authorization request carries: the caller's client id, plus the
 * package name and class name that ExchangeClient copies from the launching activity before it
 * builds the launch URI.
 */
package com.belvelio.exchange.sdk.auth;

/**
 * 授权请求 {@link AuthRequest}
 */
public class AuthRequest {

    private String clientId;
    private String appPkgName;
    private String appClassName;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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
