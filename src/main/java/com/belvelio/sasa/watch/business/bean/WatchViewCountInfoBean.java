/*
 * An id and count pair, built through the constructor and changeable later through setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A view count update for one video, posted on WATCH_VIEW_COUNT_UPDATE.
 */
public class WatchViewCountInfoBean implements Serializable {
    private String id;
    /**
     * An int taken as passed in; nothing here checks that it grows.
     */
    private int count;

    public WatchViewCountInfoBean(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
