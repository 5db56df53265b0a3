/*
 * A tagged user with two ids, int user and activity types, a nickname, an avatar and two icon
 * strings. It is read-only, so fields keep their Java defaults until filled from outside. equals
 * is not overridden, so two instances for the same user count as distinct in collections.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A user tagged in a moment or photo.
 */
public class TagUserBean implements Serializable {

    private String fendanoId;
    private String userId;
    private int userType;
    private String nick;
    private String head;
    private String chooseIcon;
    private String activeIcon;
    private int activeType;

    public String getFendanoId() {
        return fendanoId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public String getChooseIcon() {
        return chooseIcon;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }
}
