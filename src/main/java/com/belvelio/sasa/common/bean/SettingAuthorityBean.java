/*
 * Holds one setting as an int type, an int value and an int status; value and status can be
 * changed, type only through the constructor.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** One privacy/notification switch of the user's settings. */
public class SettingAuthorityBean implements Serializable {

    private int type;
    private int value;
    private int status;

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Returns the raw int status despite the is prefix.
     */
    public int isStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public SettingAuthorityBean() {
    }

    public SettingAuthorityBean(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
