/*
 * One package option: an id, a title, a price with its currency, a day count and a selected flag
 * for the chooser, all plain fields with getters and setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A premium package (price and period) offered for an album.
 */
public class WatchSubscriptionBean implements Serializable {
    private String id;
    private String title;
    /**
     * The price is a String, so the caller shows or parses it; no rounding happens here.
     */
    private String price;
    private String currency;
    /**
     * An int period that is 0 when unset.
     */
    private int day;
    /**
     * List state set through setSelected; nothing here clears it on other packages, so keeping a
     * single choice is up to the caller.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
