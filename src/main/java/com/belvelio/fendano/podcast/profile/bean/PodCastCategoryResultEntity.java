/*
 * A category with a fixed id and name plus a selected flag. The flag is the only field with a
 * setter, so a list of these can hold a picker's choices.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;

/** A podcast category an album can be filed under. */
public class PodCastCategoryResultEntity implements Serializable {

    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
