package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A stars transaction type for filtering. */
public class LiveStarTypeReq implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
