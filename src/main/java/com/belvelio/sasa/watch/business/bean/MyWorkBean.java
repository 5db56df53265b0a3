/*
 * Holds one entry of a user's own works as a Serializable bean with display metadata, engagement
 * counters, raw state codes and a UI selection flag. A second group of fields lets the same entry
 * describe either an ordinary video or a live stream, and isLive makes that choice from subType
 * alone. The live group also carries a download URL and an Aria DownloadEntity, so a download
 * task's state can travel with the item. Every member except isLive is a plain accessor, and no
 * method checks the fields or keeps them consistent with each other.
 */
package com.belvelio.sasa.watch.business.bean;

import com.arialyy.aria.core.download.DownloadEntity;

import java.io.Serializable;

/**
 * Description 我的作品 Bean
 */
public class MyWorkBean implements Serializable {
    private String id;
    private String url;
    private String title;
    private String cover;
    /**
     * Width and height are kept as two separate ints, and nothing here works out an aspect ratio
     * from them.
     */
    private int screenWide;
    private int screenHigh;
    /**
     * duration is a long while the counters below are ints; this class converts no units.
     */
    private long duration;
    /**
     * The counters share, like, comment and watch are plain ints that stay 0 until a value is set.
     */
    private int share;
    private int like;
    private int comment;
    private int watch;
    /**
     * state and subState are stored as raw codes and nothing in this class interprets them.
     */
    private int state;
    private int subState;
    /**
     * UI selection flag kept next to the data fields; it is read through isSelected() and written
     * through setSelected(), not through accessors named after the field.
     */
    private boolean isSelected;

    //----------------start 视频，直播切换添加的属性-------------
    //在直播和视频之间切换的字段
    //视频类型:0-普通视频,1-直播
    private int subType;

    //直播id
    private String liveId;

    /**
     * liveState and liveCount are raw ints, and unlike subType no helper here interprets them.
     */
    private int liveState;

    private int liveCount;

    private String downloadUrl;

    /**
     * Stores the Aria download task object by reference next to the plain downloadUrl string; the
     * two are set separately and nothing here keeps them in step.
     */
    private DownloadEntity liveDownloadEntity;
    private String proId;
    /**
     * proId and payCondition are only passed through; no method in this class reads them.
     */
    private int payCondition;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public DownloadEntity getLiveDownloadEntity() {
        return liveDownloadEntity;
    }

    public void setLiveDownloadEntity(DownloadEntity liveDownloadEntity) {
        this.liveDownloadEntity = liveDownloadEntity;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Returns true only for subType 1. A value of 0, an unset field (which defaults to 0) or any
     * other value counts as an ordinary video, so subType 2 gives false.
     */
    public boolean isLive() {
        return subType == 1;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }
    //----------------end 视频，直播切换添加的属性-------------

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getWatch() {
        return watch;
    }

    public void setWatch(int watch) {
        this.watch = watch;
    }

    public String getCover() {
        return cover;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getState() {
        return state;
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

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public int getPayCondition() {
        return payCondition;
    }

    public void setPayCondition(int payCondition) {
        this.payCondition = payCondition;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }
}
