/*
 * A read-only id and name pair, and neither field has a setter.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

/** A podcast home category tab. */
public class CategoryListBean implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
