/*
 * One row of a follow list: a user id, a name, the avatar head, two counts and the follow
 * relation, all plain fields with getters and setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A followed user or follower in the watch follow lists.
 */
public class WatchFollowListBean implements Serializable {
    private String userId;
    private String name;
    private String head;
    /**
     * The counts are long and default to 0, so unset counts show as zero.
     */
    private long fansCount;
    private long subscribeCount;
    /**
     * An int relation code stored as received; VideoDetailsUserBean has a field with the same name
     * and type, but this class gives its values no meaning, and it defaults to 0.
     */
    private int followRelation;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getFansCount() {
        return fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public long getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(long subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public int getFollowRelation() {
        return followRelation;
    }

    public void setFollowRelation(int followRelation) {
        this.followRelation = followRelation;
    }
}
