/*
 * Candidate for an @-mention: an id, a display name, a picture, and int user and activity types.
 * It is read-only, so each field keeps its Java default until the object is filled from outside.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A user that can be @-mentioned.
 */
public class RemindBean implements Serializable {

    private String followId;
    private String followName;
    private String followPic;
    private int userType;
    private int activeType;

    public String getFollowId() {
        return followId;
    }

    public String getFollowName() {
        return followName;
    }

    public String getFollowPic() {
        return followPic;
    }

    public int getUserType() {
        return userType;
    }

    public int getActiveType() {
        return activeType;
    }
}
