/*
 * Serializable holder for one user's moment settings: a user id, an update-time string and sixteen
 * int settings, each with a plain getter and setter. Nothing is validated or derived, so any int
 * can be stored and read back unchanged.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class MomentSettingBean implements Serializable {

    /**
     * Kept as a String and never checked, so an id reads back exactly as it was set, including
     * null.
     */
    private String userId;
    /**
     * Every int setting starts at 0 when the object is built and stays 0 until its setter runs, so
     * a 0 read back can mean either an explicit 0 or a value never set.
     */
    private int autoPlay;
    private int followValue;
    private int followType;
    private int followLook;
    /**
     * Stored as free text; nothing here parses it into a time, so any ordering or comparison is
     * left to the caller.
     */
    private String updateTime;
    private int followMe;
    private int likeMe;
    private int commentMe;
    private int replyComment;
    /**
     * The lower-case c in this name carries into getStrangercomments and setStrangercomments, so
     * any name-based mapping of this field must use that exact spelling.
     */
    private int strangercomments;
    private int followerTagMe;
    private int shareMe;
    private int allowDirectMessages;
    private int homepage;
    private int myComment;
    private int auditTag;
    private int tagMe;
    /**
     * Accessors are not in field order; each pair only reads or writes its own field, with no side
     * effects.
     */
    public int getAllowDirectMessages() {
        return allowDirectMessages;
    }

    public void setAllowDirectMessages(int allowDirectMessages) {
        this.allowDirectMessages = allowDirectMessages;
    }

    public int getTagMe() {
        return tagMe;
    }

    public void setTagMe(int tagMe) {
        this.tagMe = tagMe;
    }

    public int getShareMe() {
        return shareMe;
    }

    public void setShareMe(int shareMe) {
        this.shareMe = shareMe;
    }

    public int getHomepage() {
        return homepage;
    }

    public void setHomepage(int homepage) {
        this.homepage = homepage;
    }

    public int getMyComment() {
        return myComment;
    }

    public void setMyComment(int myComment) {
        this.myComment = myComment;
    }

    public int getStrangercomments() {
        return strangercomments;
    }

    public void setStrangercomments(int strangercomments) {
        this.strangercomments = strangercomments;
    }

    public int getFollowerTagMe() {
        return followerTagMe;
    }

    public void setFollowerTagMe(int followerTagMe) {
        this.followerTagMe = followerTagMe;
    }

    public int getAuditTag() {
        return auditTag;
    }

    public void setAuditTag(int auditTag) {
        this.auditTag = auditTag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getFollowValue() {
        return followValue;
    }

    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public int getFollowLook() {
        return followLook;
    }

    public void setFollowLook(int followLook) {
        this.followLook = followLook;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getFollowMe() {
        return followMe;
    }

    public void setFollowMe(int followMe) {
        this.followMe = followMe;
    }

    public int getLikeMe() {
        return likeMe;
    }

    public void setLikeMe(int likeMe) {
        this.likeMe = likeMe;
    }

    public int getCommentMe() {
        return commentMe;
    }

    public void setCommentMe(int commentMe) {
        this.commentMe = commentMe;
    }

    public int getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(int replyComment) {
        this.replyComment = replyComment;
    }
}
