/*
 * Read-only profile of a user shown with their moments: names, avatar, types, signature text,
 * follow counts, and relation and permission flags toward the viewer. Nothing is computed here.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A user's moments profile.
 */
public class UserIndexBean implements Serializable {

    private String nickname;
    private String username;
    private String image;
    private int userType;
    private String activeIcon;
    private int activeType;
    private String autograph;
    /**
     * Follow counts are Strings, so display them as given or parse them with null and non-numeric
     * text in mind.
     */
    private String followingCount;
    private String follwersCount;
    /**
     * Relation and permission flags are ints rather than booleans. Their values are interpreted by
     * callers, and absent ones default to 0.
     */
    private int followingByMe;
    private int blockedByMe;
    private int blockedByTarget;
    private int blockMoments;
    private int allowDirectMessages;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public int getUserType() {
        return userType;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }

    public String getAutograph() {
        return autograph;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public String getFollwersCount() {
        return follwersCount;
    }

    public int getFollowingByMe() {
        return followingByMe;
    }

    public int getBlockedByMe() {
        return blockedByMe;
    }

    public int getBlockedByTarget() {
        return blockedByTarget;
    }

    public int getBlockMoments() {
        return blockMoments;
    }

    public int getAllowDirectMessages() {
        return allowDirectMessages;
    }
}
