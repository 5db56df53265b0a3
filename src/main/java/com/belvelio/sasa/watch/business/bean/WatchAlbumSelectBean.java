/*
 * One album option made of an id, a title, a cover and an int number, each with a plain getter and
 * setter.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * An album of mine offered when filing a work into an album.
 */
public class WatchAlbumSelectBean implements Serializable {
    private String id;
    private String title;
    private String cover;
    /**
     * number is an int that defaults to 0; this class does not say what it counts, so read it as
     * the value received.
     */
    private int number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
