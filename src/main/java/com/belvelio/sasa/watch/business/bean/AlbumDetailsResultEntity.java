/*
 * Carries one album's detail data: its text and cover, payment and subscription codes, uploader,
 * video list and two category lists. It is a plain bean with no logic beyond accessors, so
 * whatever fills it decides every value. The getters return the stored references, so a caller
 * that changes a returned list also changes the entity. The video entries are
 * HomeVideoListResultEntity objects, which compute their own list item type.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专辑详情
 * 包含专辑名字，简介，图片
 * 视频列表
 * 类目信息、用户信息
 */
public class AlbumDetailsResultEntity implements Serializable {
    /**
     * id : 236369897181693952
     * t : 1588329332000
     * subscribeFlag : false
     */

    private String id;
    private String title;
    private String desc;
    private String cover;
    private long t;
    /**
     * A string, unlike the long expiredTime in the subscription entity; no parsing happens here.
     */
    private String expireTime;
    //是否付费 0-非付费，1-钻石付费，2-VIP专享，3-红包付费
    private int payCondition;
    //是否订阅 1：订阅，2：取消订阅，3：续期，4：付费和下架
    private int subState;
    /**
     * Two subscription indicators coexist, this boolean and the int sub below, and nothing in this
     * class keeps them in agreement.
     */
    private boolean subscribeFlag;
    private int sub;//0未订阅  1已订阅
    private int videoCount;
    private SampleUserBean user;
    private List<HomeVideoListResultEntity> videos;
    /**
     * Both category lists are declared as ArrayList rather than List, so their setters accept only
     * ArrayList instances.
     */
    private ArrayList<CategoryResultEntity> subCgyList;
    private ArrayList<CategoryResultEntity> cgyList;

    public int getPayCondition() {
        return payCondition;
    }

    public void setPayCondition(int payCondition) {
        this.payCondition = payCondition;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public SampleUserBean getUser() {
        return user;
    }

    public void setUser(SampleUserBean user) {
        this.user = user;
    }

    /**
     * Returns null when no videos were set, so callers need their own empty check.
     */
    public List<HomeVideoListResultEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<HomeVideoListResultEntity> videos) {
        this.videos = videos;
    }

    public boolean isSubscribeFlag() {
        return subscribeFlag;
    }

    public void setSubscribeFlag(boolean subscribeFlag) {
        this.subscribeFlag = subscribeFlag;
    }

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public ArrayList<CategoryResultEntity> getSubCgyList() {
        return subCgyList;
    }

    public void setSubCgyList(ArrayList<CategoryResultEntity> subCgyList) {
        this.subCgyList = subCgyList;
    }

    public ArrayList<CategoryResultEntity> getCgyList() {
        return cgyList;
    }

    public void setCgyList(ArrayList<CategoryResultEntity> cgyList) {
        this.cgyList = cgyList;
    }

    @Override
    public String toString() {
        // Lists only id, title, desc, cover, t, subscribeFlag, user and videos; the payment,
        // subscription state, sub, count, expiry and category fields do not appear.
        return "AlbumDetailsResultEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", t=" + t +
                ", subscribeFlag=" + subscribeFlag +
                ", user=" + user +
                ", videos=" + videos +
                '}';
    }
}
