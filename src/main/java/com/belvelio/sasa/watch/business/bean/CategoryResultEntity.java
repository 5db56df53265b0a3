/*
 * A category item with an id, a name and an image, plus a selected flag that is UI state rather
 * than category data. AlbumCreateBean uses this type for both its category and sub-category lists.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A watch category (or sub-category); selected is kept by the pickers.
 */
public class CategoryResultEntity implements Serializable {
    private String id;
    private String name;
    private String img;
    private boolean selected;

    /**
     * The no-argument constructor leaves every field null or false, for code that fills the object
     * through setters.
     */
    public CategoryResultEntity() {
    }

    /**
     * Builds an entry from id and name only; img stays null and selected stays false.
     */
    public CategoryResultEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
