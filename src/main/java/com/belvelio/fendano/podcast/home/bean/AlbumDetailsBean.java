/*
 * Carries one album's id, name and cover url, its like, favorite and subscribe flags, a subscriber
 * count and an audio id. It is a mutable Serializable object filled only through setters.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

/**
 * There is no constructor, so until a setter runs the strings are null, the three flags are false
 * and the count is 0.
 */
public class AlbumDetailsBean implements Serializable {

    private String albumId;
    private String albumName;
    private String albumCoverUrl;
    private boolean isFavorites;
    private boolean isSubscriber;
    /**
     * This count is held as an int, unlike the text counts of the other beans, so callers can use
     * it in arithmetic without parsing.
     */
    private int albumSubscriberCount;
    private boolean isLike;
    private String audioId;

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setAlbumSubscriberCount(int albumSubscriberCount) {
        this.albumSubscriberCount = albumSubscriberCount;
    }

    public void setIsSubscriber(boolean isSubscriber) {
        this.isSubscriber = isSubscriber;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setIsFavorites(boolean isFavorites) {
        this.isFavorites = isFavorites;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumCoverUrl(String albumCoverUrl) {
        this.albumCoverUrl = albumCoverUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public boolean isIsLike() {
        return isLike;
    }

    public int getAlbumSubscriberCount() {
        return albumSubscriberCount;
    }

    public boolean isIsSubscriber() {
        return isSubscriber;
    }

    public String getAudioId() {
        return audioId;
    }

    public boolean isIsFavorites() {
        return isFavorites;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }
}
