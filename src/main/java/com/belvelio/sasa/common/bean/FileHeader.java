/*
 * Holds a user id and token that are set only through the constructor and have no accessors.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class FileHeader implements Serializable {

    private String userId;
    private String token;

    public FileHeader(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
