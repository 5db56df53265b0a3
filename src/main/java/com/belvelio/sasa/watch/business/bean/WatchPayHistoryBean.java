/*
 * One purchase row for a list whose adapter picks a layout through MultiItemEntity. The fields
 * hold the album, the order times, the price and the package length, and getItemType supplies the
 * row type.
 */
package com.belvelio.sasa.watch.business.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * A paid premium order in my purchase history.
 */
public class WatchPayHistoryBean implements Serializable, MultiItemEntity {
    private String albumId;
    private String title;
    private String cover;
    /**
     * Both times are Strings kept as received; nothing parses them or checks that expireTime comes
     * after createTime.
     */
    private String createTime;
    private String expireTime;
    /**
     * price is a String with currency beside it, so no arithmetic or formatting happens here.
     */
    private String price;
    private String currency;
    /**
     * An int period, like WatchSubscriptionBean.day; it is 0 when unset.
     */
    private int day;
    /**
     * Int codes stored as received, the same pair that PremiumResultEntity.ListBean carries; both
     * default to 0.
     */
    private int payCondition;
    private int subState;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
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

    /**
     * 2 = order row. The reply carries no availability field, so the unavailable row (5) is never
     * chosen here.
     */
    @Override
    public int getItemType() {
        // Returns the constant whatever the field values, so every instance lands in the same row
        // layout.
        return 2;
    }
}
