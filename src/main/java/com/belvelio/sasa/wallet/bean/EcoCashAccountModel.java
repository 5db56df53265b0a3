package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

/**
 * A linked mobile-money account with its balance.
 */
public class EcoCashAccountModel implements Serializable {

    private String mobile;
    private String money;

    public String getMobile() {
        return mobile;
    }

    public String getMoney() {
        return money;
    }
}
