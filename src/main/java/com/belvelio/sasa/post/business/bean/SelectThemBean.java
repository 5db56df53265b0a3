/*
 * A theme name, read-only, plus one settable boolean flag that starts false.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A live theme to pick.
 */
public class SelectThemBean implements Serializable {

    private String theme;

    public String getTheme() {
        return theme;
    }

    /**
     * The only mutable field, read and written through getBoolean and setBoolean.
     */
    private boolean aBoolean;

    public boolean getBoolean() {
        return aBoolean;
    }

    public void setBoolean(boolean aBoolean) {
        this.aBoolean = aBoolean;
    }
}
