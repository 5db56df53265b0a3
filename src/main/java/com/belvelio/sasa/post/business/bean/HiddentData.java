package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A user whose moments are hidden.
 */
public class HiddentData implements Serializable {

    private String icon;
    private String name;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
