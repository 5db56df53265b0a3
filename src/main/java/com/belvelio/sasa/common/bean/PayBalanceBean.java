/*
 * Wraps a list of balances typed as Object; it can be set but not read here.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.List;

public class PayBalanceBean implements Serializable {

    private List<Object> balances;

    public void setBalances(List<Object> balances) {
        this.balances = balances;
    }
}
