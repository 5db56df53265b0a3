/*
 * Carries three values together: a long ariaId, a token string and a tip message string, each with
 * a plain getter and setter.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

public class PlayTokenLiveData implements Serializable {
    /**
     * ariaId is a long primitive, so it reads as 0 until set.
     */
    private long ariaId;
    private String token;
    private String tipContent;

    public long getAriaId() {
        return ariaId;
    }

    public void setAriaId(long ariaId) {
        this.ariaId = ariaId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }
}
