/*
 * Holds a user id and two flags, isComment and isPlay, in a Serializable object. Both flags read
 * false and the id null until their setters run.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

public class QueryCommentSwitchBean implements Serializable {

    private String userId;
    private boolean isComment;
    private boolean isPlay;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isIsComment() {
        return isComment;
    }

    public void setIsComment(boolean isComment) {
        this.isComment = isComment;
    }

    public boolean isIsPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }
}
