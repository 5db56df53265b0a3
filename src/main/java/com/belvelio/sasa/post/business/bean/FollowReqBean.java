/*
 * Holds a follow target's id, name and picture, set once by the constructor; it has no getters or
 * setters.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class FollowReqBean implements Serializable {

    private String followId;
    private String followName;
    private String followPic;

    public FollowReqBean(String followId, String followName, String followPic) {
        this.followId = followId;
        this.followName = followName;
        this.followPic = followPic;
    }
}
