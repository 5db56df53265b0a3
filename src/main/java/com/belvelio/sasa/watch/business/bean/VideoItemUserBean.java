/*
 * Three Strings with plain getters and setters: fendanoId, name and head.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The creator shown on a video card.
 */
public class VideoItemUserBean implements Serializable {
    /**
     * PremiumResultEntity.ListBean also uses this type for an album's creator; fields stay null
     * until set, and no setter checks its input.
     */
    private String fendanoId;
    private String name;
    private String head;

    public String getFendanoId() {
        return fendanoId;
    }

    public void setFendanoId(String fendanoId) {
        this.fendanoId = fendanoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
