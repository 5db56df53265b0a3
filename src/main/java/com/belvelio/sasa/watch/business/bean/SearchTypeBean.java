/*
 * A tab label paired with a type value, both Strings with getters and setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A search result type tab.
 */
public class SearchTypeBean implements Serializable {
    private String name;
    /**
     * type is held as a String code, and this class does not define its values.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
