/*
 * An id and name set once in the constructor. With no setters, instances do not change after
 * creation and can be shared between lists.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;

/** An interest tag. */
public class PodCastTagResultEntity implements Serializable {

    private String id;
    private String name;

    public PodCastTagResultEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
