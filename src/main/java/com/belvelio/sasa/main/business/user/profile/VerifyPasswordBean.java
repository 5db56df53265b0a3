/*
 * Serializable holder of one int value, read and written through getSetPassword and
 * setSetPassword.
 */
package com.belvelio.sasa.main.business.user.profile;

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
