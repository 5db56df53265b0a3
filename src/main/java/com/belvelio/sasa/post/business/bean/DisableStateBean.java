package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Whether posting is disabled for the user (type 4003/4005 tell why), and the close choice.
 */
public class DisableStateBean implements Serializable {

    private boolean state;
    private int type;
    private int closeValue;

    public boolean isState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public void setCloseValue(int closeValue) {
        this.closeValue = closeValue;
    }
}
