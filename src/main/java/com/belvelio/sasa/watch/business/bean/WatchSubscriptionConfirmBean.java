/*
 * Bundles the three parts of an order under confirmation so they can be passed around as one
 * object.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The order being confirmed: the album, the chosen package and the chosen payment method.
 */
public class WatchSubscriptionConfirmBean implements Serializable {
    /**
     * Unlike the other fields, this one is public and has no accessors, so it is read and assigned
     * directly.
     */
    public SelectPayMethodBean selectPayMethodBean;
    private String albumId;
    private String albumName;
    /**
     * The package is held by reference, so changing its fields elsewhere changes what this order
     * shows.
     */
    private WatchSubscriptionBean watchSubscriptionBean;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public WatchSubscriptionBean getWatchSubscriptionBean() {
        return watchSubscriptionBean;
    }

    public void setWatchSubscriptionBean(WatchSubscriptionBean watchSubscriptionBean) {
        this.watchSubscriptionBean = watchSubscriptionBean;
    }
}
