/*
 * Mutable result holder whose four fields are set and read through plain accessors with no checks.
 * A new instance starts with ok false, code 0 and balanceSource 0, so it already reads as paid
 * from the wallet balance before anything is set.
 */
package com.belvelio.sasa.common.bean.wallet;

import java.io.Serializable;

/** Result of submitting a prepaid order, passed to the pay screens. */
public class PrePayStateReq implements Serializable {

    private boolean ok;
    private String msg;
    private int code;
    /** 0 paid from the wallet balance. */
    private int balanceSource;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getBalanceSource() {
        return balanceSource;
    }

    public void setBalanceSource(int balanceSource) {
        this.balanceSource = balanceSource;
    }
}
