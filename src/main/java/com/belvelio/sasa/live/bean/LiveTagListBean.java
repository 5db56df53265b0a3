/*
 * Describes a followed user in the tag or invite picker: id, integer type code, display name and
 * picture, plus a local selection flag.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A followed user who can be tagged in or invited to a live. */
public class LiveTagListBean implements Serializable {

    private String userId;
    private int userType;
    private String followName;
    private String followPic;
    private boolean isSelected;

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getFollowName() {
        return followName;
    }

    public String getFollowPic() {
        return followPic;
    }


    /**
     * The selection flag is read and written through getBoolean and setBoolean, not through names
     * that follow the field.
     */
    public boolean getBoolean() {
        return isSelected;
    }

    public void setBoolean(boolean selected) {
        this.isSelected = selected;
    }
}
