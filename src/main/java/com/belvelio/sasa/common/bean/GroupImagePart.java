/*
 * Pairs an image string with a user id; both are write-only here, set through setters and never
 * read back by this class.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class GroupImagePart implements Serializable {

    private String image;
    private String userId;

    public void setImage(String image) {
        this.image = image;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
