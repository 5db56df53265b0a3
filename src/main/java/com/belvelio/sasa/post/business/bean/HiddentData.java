package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A user whose moments are hidden.
 */
public class HiddentData implements Serializable {

    private String icon;
    private String name;
    /** Ready text of the days left, e.g. "19 Remain Days". */
    private String remainDays;

    public HiddentData(String icon, String name, String remainDays) {
        this.icon = icon;
        this.name = name;
        this.remainDays = remainDays;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
