/*
 * Represents either one subscribed album row or a section header, in a list that mixes both
 * through the HeaderItemEntity interface. The two-argument constructor builds a header that
 * carries only its name, and the no-argument one builds an item whose fields are filled by
 * setters. getItemType turns the header flag and the state field into a view type. isSelected
 * holds a per-row selection mark kept next to the server data.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * 专辑订阅实体
 */
public class AlbumSubscriptionResultEntity implements HeaderItemEntity, Serializable {

    /**
     * time : 1587022576000
     * id : 235908310528823296
     * name : 名称1
     * vnum : 3
     * overNum : 0
     */

    private long time;
    private String id;
    private String title;
    private String desc;
    private String cover;
    private String url;
    private int vnum;
    private int state;//4订阅音频专辑
    /**
     * The string expireTime and the long expiredTime below are separate fields with separate
     * accessors, and neither is derived from the other.
     */
    private String expireTime;
    private long updateTime;
    private int updateNum;
    //视频数量
    private int videoNumber;
    //订阅数量
    private int subNumber;
    //是否付费
    private int payCondition;
    //是否订阅 1：订阅，2：取消订阅，3：续期，4：付费和下架
    private int subState;
    /**
     * Has a getter but no setter, so it can be assigned only from inside this class or by
     * reflection.
     */
    private int videoCount;


    private long expiredTime;
    private long t;
    private Count count;

    //头部标记，true表示头部
    private boolean header;
    private String headerName;
    public int getVideoCount() {
        return videoCount;
    }
    //是否选中
    private boolean isSelected;

    public AlbumSubscriptionResultEntity() {
    }

    /**
     * Header rows built here leave every data field at its default: null strings, zero numbers and
     * a null count.
     */
    public AlbumSubscriptionResultEntity(boolean header, String headerName) {
        this.header = header;
        this.headerName = headerName;
    }

    @Override
    public String getHeaderName() {
        return headerName;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    /**
     * Returns false for every instance, headers included.
     */
    public boolean isFooter() {
        return false;
    }

    /**
     * The header flag is checked before state: a header gives 0 whatever its state, a non-header
     * with state 4 gives 5, and any other state, such as 0 or 1, gives 3.
     */
    @Override
    public int getItemType() {
        if (isHeader()) {
            return 0;
        }
        if (state == 4) {
            return 5;
        }
        return 3;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public void setSubNumber(int subNumber) {
        this.subNumber = subNumber;
    }

    public int getVideoNumber() {
        return videoNumber;
    }

    public void setVideoNumber(int videoNumber) {
        this.videoNumber = videoNumber;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public int getVnum() {
        return vnum;
    }

    public void setVnum(int vnum) {
        this.vnum = vnum;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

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

    /**
     * An empty non-static inner class, so creating one needs an enclosing entity instance;
     * getCount returns null until setCount is called.
     */
    public class Count {
    }

}
