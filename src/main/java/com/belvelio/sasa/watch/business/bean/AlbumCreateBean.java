/*
 * Carries one album's id, title, description, link and its chosen categories and sub-categories
 * into the album editor. Every field is read and replaced through a getter/setter pair that has no
 * logic.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An album handed to the album editor.
 */
public class AlbumCreateBean implements Serializable {
    private String albumId;
    private String title;
    private String desc;
    private String albumUrl;
    /**
     * The lists are stored by reference, not copied, so any change a caller makes to the list
     * after setCgyList shows up here too; either list may be null.
     */
    private ArrayList<CategoryResultEntity> cgyList;
    /**
     * Sub-categories use the same CategoryResultEntity type as top-level categories but sit in a
     * separate list, and nothing here ties a sub-category to its parent.
     */
    private ArrayList<CategoryResultEntity> subCgyList;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }

    public ArrayList<CategoryResultEntity> getCgyList() {
        return cgyList;
    }

    public void setCgyList(ArrayList<CategoryResultEntity> cgyList) {
        this.cgyList = cgyList;
    }

    public ArrayList<CategoryResultEntity> getSubCgyList() {
        return subCgyList;
    }

    public void setSubCgyList(ArrayList<CategoryResultEntity> subCgyList) {
        this.subCgyList = subCgyList;
    }
}
