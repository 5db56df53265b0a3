/*
 * Carries an int code, an email and a message, all read-only here with no setters or constructor
 * arguments.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class ImEmailVfBean implements Serializable {

    private int code;
    private String email;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getMsg() {
        return msg;
    }
}
