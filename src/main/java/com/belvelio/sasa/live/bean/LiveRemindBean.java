/*
 * Read-only record of a followed user offered for mention: id, display name, picture and two
 * integer codes. It has no setters or constructor, so its fields are filled from outside this
 * class.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A followed user offered for @-mention in a live comment. */
public class LiveRemindBean implements Serializable {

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
