// The podcast record bean the app keeps in Aria's package (fork class; no Aria artifact
// has it): one audio item or album from the podcast API, also stored as a download's extend field.
package com.arialyy.aria.core;

/**
 * One type holds both audio items and albums, so an instance may fill only some fields. Most
 * fields have only getters; the setters cover audioUrl, author, coverUrl, playProgress, isLike and
 * isFavorites.
 */
public class RecordsBean {
    private String id;
    /**
     * AriaDownloadDataHelper checks audioId and audioUrl first, so a stored extend field with
     * either key counts as kind 1 even if it also has articleId or video keys.
     */
    private String audioId;
    private String audioUrl;
    private String audioTitle;
    private String albumId;
    private String albumTitle;
    private String title;
    private String name;
    private String author;
    private String creatorId;
    private String avatarId;
    private String headUrl;
    private String coverUrl;
    private String coverUuid;
    private String description;
    /**
     * duration and playProgress are ints, unlike the counts below, and both are 0 when unset.
     */
    private int duration;
    private int playProgress;
    /**
     * Counts are Strings, not numbers, so sorting or adding them needs parsing first.
     */
    private String playCount;
    private String likeCount;
    private String shareCount;
    private String commentCount;
    private String favoritesCount;
    private String subscriberCount;
    private String publishDate;
    /**
     * publishTimeTs is a long while publishDate is a String, and this bean keeps no link between
     * the two.
     */
    private long publishTimeTs;
    /**
     * Boxed Boolean, so an absent value stays null instead of false.
     */
    private Boolean isLike;
    private Boolean isFavorites;

    public String getId() {
        return id;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUuid() {
        return coverUuid;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    /**
     * Changed in place by callers, and nothing here bounds it by duration.
     */
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getFavoritesCount() {
        return favoritesCount;
    }

    public String getSubscriberCount() {
        return subscriberCount;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public long getPublishTimeTs() {
        return publishTimeTs;
    }

    /**
     * Treats null the same as false, so callers always get a plain boolean.
     */
    public boolean isIsLike() {
        return Boolean.TRUE.equals(isLike);
    }

    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public boolean isIsFavorites() {
        return Boolean.TRUE.equals(isFavorites);
    }

    public void setIsFavorites(Boolean isFavorites) {
        this.isFavorites = isFavorites;
    }
}
