/*
 * Wraps one int field, password, which is read and written through getSetPassword and
 * setSetPassword.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

public class VerifyPasswordBean implements Serializable {
    private int password;
    public void setSetPassword(int password) {
        this.password = password;
    }
    public int getSetPassword() {
        return this.password;
    }
}
