/*
 * Holds one video or live item: ids, title, media URL and cover, duration, screen size, engagement
 * counts, live state, and payment and subscription codes. It is a plain Serializable bean, and its
 * only derived value is isLive, which reads subType.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

public class CenterVideoItemBean implements Serializable {

    /**
     * id : 235905832867713024
     * sub_type : 2
     * live_id : 23590583
     * live_state : 0
     * title : dfasdfasd---3
     * duration : 40
     * width : 0
     * high : 0
     * share_count : 0
     * cmt_count : 0
     * like_count : 0
     * watch_count : 2
     */

    private String id;
    private int subType;
    /**
     * liveId and liveState are stored whatever subType is, and isLive does not consult either of
     * them.
     */
    private String liveId; //直播id
    private int liveState; //直播状态
    private String title;
    private String url;
    /**
     * Exposed as getCoverUrl and setCoverUrl, not under the field's own name.
     */
    private String cover;
    private long duration;
    /**
     * Width and height are stored as given; nothing here derives an aspect ratio or rejects zero,
     * which the sample above shows as a possible value.
     */
    private int screenWide;
    private int screenHigh;
    /**
     * The four counts are stored under short names but exposed as getShareCount, getLikeCount,
     * getCmtCount and getWatchCount, with matching setters, so field names and property names
     * differ.
     */
    private int share;
    private int like;
    private int comment;
    private int watch;
    private int subState; //订阅状态（是否过期） 1：不过期，2：过期
    private int payCondition; //付费类型：1：钻石付费，2：vip付费，3：红包付费
    private String proId;
    /**
     * A plain int kept apart from watch; nothing here relates the two.
     */
    private int liveCount;

    public int getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    /**
     * True only for subType 1; any other value, including 2, gives false.
     */
    public boolean isLive() {
        return subType == 1;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getShareCount() {
        return share;
    }

    public void setShareCount(int share) {
        this.share = share;
    }

    public int getLikeCount() {
        return like;
    }

    public void setLikeCount(int like) {
        this.like = like;
    }

    public int getCmtCount() {
        return comment;
    }

    public void setCmtCount(int comment) {
        this.comment = comment;
    }

    public int getWatchCount() {
        return watch;
    }

    public void setWatchCount(int watch) {
        this.watch = watch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return cover;
    }

    public void setCoverUrl(String cover) {
        this.cover = cover;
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
