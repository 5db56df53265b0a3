// The app's extend-field bean of a Watch video download, kept in Aria's package (fork class).
package com.arialyy.aria.core;

/**
 * AriaDownloadDataHelper sorts stored downloads by the keys in their JSON extend field. It checks
 * audioId or audioUrl first, then articleId, then videoUrl or videoTitle, then videoId. A stored
 * form of this bean that carries videoUrl or videoTitle is read as kind 0, but one with only
 * videoId among these keys falls through to kind 3.
 */
public class DownLoadExtendBean {
    /**
     * Only a setter here, and nothing in this class reads it back.
     */
    private String headAuthorization;
    private String videoId;
    private String videoTitle;
    private String videoUrl;
    private String videoCover;
    /**
     * Stored as given, with no unit conversion in this bean.
     */
    private long videoDuration;
    /**
     * Paired with screenHigh, and both stay 0 until set.
     */
    private int screenWide;
    private int screenHigh;
    private long size;
    private String proId;
    /**
     * Kept as a String, and no parsing happens in this bean.
     */
    private String expireTime;
    /**
     * Stays 0 until set.
     */
    private int payCondition;

    public void setHeadAuthorization(String headAuthorization) {
        this.headAuthorization = headAuthorization;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getScreenWide() {
        return screenWide;
    }

    public void setScreenWide(int screenWide) {
        this.screenWide = screenWide;
    }

    public int getScreenHigh() {
        return screenHigh;
    }

    public void setScreenHigh(int screenHigh) {
        this.screenHigh = screenHigh;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getPayCondition() {
        return payCondition;
    }

    public void setPayCondition(int payCondition) {
        this.payCondition = payCondition;
    }
}
