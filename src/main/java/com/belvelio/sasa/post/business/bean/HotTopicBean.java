/*
 * Holds one hot topic as loaded: id, name and its hotness count, all read-only since no setters
 * exist.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A hot topic (label).
 */
public class HotTopicBean implements Serializable {

    private String id;
    private String name;
    private int allHot;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAllHot() {
        return allHot;
    }
}
