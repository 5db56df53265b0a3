/*
 * Holds the anchor's id, an integer type code and an integer follow state. The follow state is the
 * only value with a setter, so it is the one that can change after filling.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** The anchor's moments profile as seen by a viewer. */
public class MomentUserBean implements Serializable {

    private String userId;
    private int userType;
    private int followingByMe;

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public int getFollowingByMe() {
        return followingByMe;
    }

    public void setFollowingByMe(int followingByMe) {
        this.followingByMe = followingByMe;
    }
}
