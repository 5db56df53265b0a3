/*
 * Plain data for an album page header. Every field has a getter, and isSubscriber alone has a
 * setter, so subscription state is the one value that can change after the bean is filled.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

/** Header of an album page: album, author and counts. */
public class AlbumDetailsHeadBean implements Serializable {

    private String albumId;
    private String albumTitle;
    private String albumCover;
    private String description;
    private String creatorId;
    private String fendanoUserId;
    private String author;
    private String headUrl;
    /**
     * Counts are numbers here, unlike RecordsBean, where the same counts are Strings. playCount is
     * a long and the others are ints.
     */
    private int subscriberCount;
    private int works;
    private long playCount;
    private boolean isSubscriber;

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getFendanoUserId() {
        return fendanoUserId;
    }

    public String getAuthor() {
        return author;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public int getWorks() {
        return works;
    }

    public long getPlayCount() {
        return playCount;
    }

    public boolean isIsSubscriber() {
        return isSubscriber;
    }

    /**
     * Changing this does not touch subscriberCount.
     */
    public void setIsSubscriber(boolean isSubscriber) {
        this.isSubscriber = isSubscriber;
    }
}
