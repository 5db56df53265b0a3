/*
 * Holds the name of a picked place; the name is read-only here.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A picked place.
 */
public class LocationBean implements Serializable {

    private String poiName;

    public String getPoiName() {
        return poiName;
    }
}
