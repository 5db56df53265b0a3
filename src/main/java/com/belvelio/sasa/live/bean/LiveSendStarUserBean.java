/*
 * Plain holder of an assist id and user type, a digital amount, an anonymous value and a source,
 * each behind a getter and setter with no checks.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class LiveSendStarUserBean implements Serializable {

    private String assistId;
    private int assistUserType;
    /**
     * A long, unlike the int fields, and accepted as given, including zero or negative values.
     */
    private long digitalAmount;
    /**
     * An int rather than a boolean; the bean does not restrict its values.
     */
    private int anonymous;
    private int source;

    public String getAssistId() {
        return assistId;
    }

    public void setAssistId(String assistId) {
        this.assistId = assistId;
    }

    public int getAssistUserType() {
        return assistUserType;
    }

    public void setAssistUserType(int assistUserType) {
        this.assistUserType = assistUserType;
    }

    public long getDigitalAmount() {
        return digitalAmount;
    }

    public void setDigitalAmount(long digitalAmount) {
        this.digitalAmount = digitalAmount;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
