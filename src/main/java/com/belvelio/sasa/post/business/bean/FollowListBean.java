/*
 * Holds one user in follow lists and pickers, with relation, block and mute values from the server
 * and a selected flag that only the client uses. relation, mute and selected have setters so a
 * screen can update a row in place after an action.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A followed/following user in the follow lists and pickers.
 */
public class FollowListBean implements Serializable {

    private String userId;
    private int userType;
    private String followName;
    private String followPic;
    private String activeIcon;
    private int activeType;
    /** 1 following, 2 mutual ... as the follow APIs report. */
    private int relation;
    /**
     * Block state in each direction is read-only to callers, unlike relation and mute.
     */
    private int blockByMe;
    private int blockedByTarget;
    /** 1 muted. */
    private int mute;
    /** Local: picked in a selection list. */
    private boolean selected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getFollowName() {
        return followName;
    }

    public void setFollowName(String followName) {
        this.followName = followName;
    }

    public String getFollowPic() {
        return followPic;
    }

    public void setFollowPic(String followPic) {
        this.followPic = followPic;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }

    public int getRelation() {
        return relation;
    }

    /**
     * Does not touch mute or the block fields, so a follow change updates only this number.
     */
    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getBlockByMe() {
        return blockByMe;
    }

    public int getBlockedByTarget() {
        return blockedByTarget;
    }

    public int getMute() {
        return mute;
    }

    /**
     * Tests for exactly 1, so any other value, such as 0 or 2, reads as not muted; getMute returns
     * the raw number.
     */
    public boolean isMute() {
        return mute == 1;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
