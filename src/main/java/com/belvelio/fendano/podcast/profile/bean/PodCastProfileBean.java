/*
 * Editable profile: name, description, gender, avatar and tags have setters, while the counts and
 * userStatus are read-only. clone gives a separate copy to edit, and toString turns the whole bean
 * into JSON.
 */
package com.belvelio.fendano.podcast.profile.bean;

import com.belvelio.sasa.common.json.GsonProvider;

import java.io.Serializable;
import java.util.ArrayList;

/** My podcast profile. */
public class PodCastProfileBean implements Serializable, Cloneable {

    private String name;
    private String description;
    private int gender;
    private String avatarId;
    private ArrayList<PodCastTagResultEntity> userTags;
    private String followsCount;
    private String followCount;
    private String subscribers;
    private String userStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public ArrayList<PodCastTagResultEntity> getUserTags() {
        return userTags;
    }

    public void setUserTags(ArrayList<PodCastTagResultEntity> userTags) {
        this.userTags = userTags;
    }

    public String getFollowsCount() {
        return followsCount;
    }

    public String getFollowCount() {
        return followCount;
    }

    public String getSubscribers() {
        return subscribers;
    }

    public String getUserStatus() {
        return userStatus;
    }

    /** Copy with its own tag list, so edits to the copy leave this one unchanged. */
    @Override
    public PodCastProfileBean clone() {
        try {
            // A shallow copy of every field. Strings and ints are immutable, so only the tag list
            // needs its own copy.
            PodCastProfileBean copy = (PodCastProfileBean) super.clone();
            if (userTags != null) {
                // A new list holding the same tag objects, which is fine because
                // PodCastTagResultEntity has no setters.
                copy.userTags = new ArrayList<>(userTags);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it is turned into an error.
            throw new AssertionError(e);
        }
    }

    /** JSON form, used as the edit screen's snapshot. */
    @Override
    public String toString() {
        // Every field goes into the JSON, counts and userStatus included, so two profiles give
        // equal strings only when all of these match.
        return GsonProvider.getGson().toJson(this);
    }
}
