/*
 * Holds a single integer stars balance with no setter.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A stars account balance. */
public class LiveStarAccountBean implements Serializable {

    private int amount;

    public int getAmount() {
        return amount;
    }
}
