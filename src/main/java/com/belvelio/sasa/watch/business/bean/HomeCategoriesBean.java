/*
 * One tab made of an id and a display name, each with a getter and a setter and no other logic;
 * both stay null until set.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A home category tab.
 */
public class HomeCategoriesBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
