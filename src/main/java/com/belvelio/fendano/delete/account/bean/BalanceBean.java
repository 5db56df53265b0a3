package com.belvelio.fendano.delete.account.bean;

import java.io.Serializable;

/** Wallet balance and loan left on the account; deletion is allowed only when both are settled. */
public class BalanceBean implements Serializable {

    private boolean allowedDel;
    private String balance;
    private String loan;

    public boolean isAllowedDel() {
        return allowedDel;
    }

    public String getBalance() {
        return balance;
    }

    public String getLoan() {
        return loan;
    }
}
