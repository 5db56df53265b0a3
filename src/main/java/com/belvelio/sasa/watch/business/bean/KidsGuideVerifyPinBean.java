/*
 * The server's answer to a PIN check, held as two Strings: isRight and a message.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The result of checking a kids-mode PIN.
 */
public class KidsGuideVerifyPinBean implements Serializable {
    /**
     * isRight is a String, not a boolean, so callers compare its text rather than test it
     * directly; null means it was never set.
     */
    private String isRight;
    private String msg;

    public String getIsRight() {
        return isRight;
    }

    public void setIsRight(String isRight) {
        this.isRight = isRight;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
