/*
 * Holds one purchasable stars package: an id, display strings for the star amount and price, and a
 * selected flag the client can toggle.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A star package for sale. */
public class LiveGetStarBean implements Serializable {

    private String id;
    private String starAmountStr;
    private String priceStr;
    /**
     * selected is the only field with a setter, so it can change after the bean is filled; the
     * other fields are read-only here.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getStarAmountStr() {
        return starAmountStr;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
