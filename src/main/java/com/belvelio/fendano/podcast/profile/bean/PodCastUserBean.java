/*
 * Carries one podcast user for tagging: the id, name and avatar id have getters only and are never
 * set in this class, while the selected flag is the one value callers can change.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;

/** A podcast user who can be tagged. */
public class PodCastUserBean implements Serializable {

    private String userId;
    private String name;
    private String avatarId;
    private boolean selected;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
