/*
 * Holds a file-posting token with a long expiry time and a safe key; only safeKey can be changed
 * through a setter.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class PostFileTokenBean implements Serializable {

    private long expiryTime;
    private String safeKey;
    private String token;

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getSafeKey() {
        return safeKey;
    }

    public void setSafeKey(String safeKey) {
        this.safeKey = safeKey;
    }

    public String getToken() {
        return token;
    }
}
