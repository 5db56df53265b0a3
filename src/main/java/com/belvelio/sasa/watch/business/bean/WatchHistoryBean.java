/*
 * Holds one watch-history entry and, as a MultiItemEntity, tells a multi-type list adapter which
 * view type to use. getItemType picks that type from state, access and subType, and the
 * state/access check takes precedence over the live check. Gson binds the JSON id key to videoId.
 */
package com.belvelio.sasa.watch.business.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description 我的- 观看历史
 */
public class WatchHistoryBean implements MultiItemEntity, Serializable {
    private String albumName;
    @SerializedName(value="id")
    private String videoId;
    private String watchTime;
    private String url;
    private String title;
    private String cover;
    /**
     * proc and duration are longs kept side by side, and nothing here works out progress from
     * them.
     */
    private long proc;
    private long duration;
    private int subType;
    private int liveState;
    private String liveId;
    private int liveCount;

    /**
     * access and state have no accessors and are read only inside getItemType.
     */
    private int access;
    private int payCondition;
    private int state;
    private int subState;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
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

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public long getProc() {
        return proc;
    }

    public void setProc(long proc) {
        this.proc = proc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAlbumName() {
        return albumName;
    }

    @Override
    public int getItemType() {
        // This check runs first: state 4 with subType 1 gives 5, not 9, and access 1 alone is
        // enough for 5.
        if (state == 4 || access == 1) {//state 为 4 或 access 为 1 时用类型 5
            return 5;
        } else {
            // Reached only when state is not 4 and access is not 1. subType 1 gives 9, and any
            // other value gives 2; for example state 0, access 0, subType 0 returns 2.
            if (subType == 1) {//视频类型:1直播
                return 9;
            } else {
                return 2;
            }
        }
    }
}
