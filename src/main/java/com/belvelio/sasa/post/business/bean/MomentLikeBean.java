/*
 * Read-only holder for one user who liked a moment: an id, a display name, an icon with an int
 * type, and a second icon with an int type. There is no setter and no constructor, so every field
 * keeps its Java default (null or 0) until the object is filled from outside.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A user who liked a moment.
 */
public class MomentLikeBean implements Serializable {

    private String likeId;
    private String likeName;
    private String likeIcon;
    private int likeType;
    private String activeIcon;
    private int activeType;

    public String getLikeId() {
        return likeId;
    }

    public String getLikeName() {
        return likeName;
    }

    public String getLikeIcon() {
        return likeIcon;
    }

    public int getLikeType() {
        return likeType;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }
}
