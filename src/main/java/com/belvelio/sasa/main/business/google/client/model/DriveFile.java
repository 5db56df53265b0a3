package com.belvelio.sasa.main.business.google.client.model;

import java.io.Serializable;

/**
 * A file on Google Drive as the Drive v3 API lists it.
 */
public class DriveFile implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
