/*
 * Plain data for the player page's album and author block. The subscriber count, subscription
 * state and follow state have setters, and the other fields have only getters.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

/** Album and author of the episode on the player page. */
public class AlbumDetailsInfoBean implements Serializable {

    private String albumId;
    private String albumName;
    private String albumCoverUrl;
    private String audioId;
    private String author;
    /**
     * authorId and fendanoUserId are two separate ids, and both are read-only here.
     */
    private String authorId;
    private String fendanoUserId;
    private String headUrl;
    /**
     * Not kept in step with isSubscriber: setting one leaves the other as it was, so code that
     * toggles a subscription must change both.
     */
    private int albumSubscriberCount;
    private boolean isSubscriber;
    /**
     * Separate from isSubscriber, and each has its own setter.
     */
    private boolean follow;

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getFendanoUserId() {
        return fendanoUserId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getAlbumSubscriberCount() {
        return albumSubscriberCount;
    }

    public void setAlbumSubscriberCount(int albumSubscriberCount) {
        this.albumSubscriberCount = albumSubscriberCount;
    }

    public boolean isIsSubscriber() {
        return isSubscriber;
    }

    public void setIsSubscriber(boolean isSubscriber) {
        this.isSubscriber = isSubscriber;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
