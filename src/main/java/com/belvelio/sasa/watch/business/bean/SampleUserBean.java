/*
 * Three String fields (id, nm and head) with plain getters and setters and no logic.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * An album author's short profile.
 */
public class SampleUserBean implements Serializable {
    private String id;
    /**
     * nm and head are kept as received, with no trimming or defaults, so both read null until set.
     */
    private String nm;
    private String head;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
