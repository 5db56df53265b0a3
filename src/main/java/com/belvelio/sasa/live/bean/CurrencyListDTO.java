package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A wallet currency stars can be bought with or cashed out to; isDefault 1 marks the chosen one. */
public class CurrencyListDTO implements Serializable {

    private String id;
    private String name;
    private int isDefault;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
