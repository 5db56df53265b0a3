/*
 * Describes a placed game order: its app, goods, price id, fee and times, all read-only. The times
 * come in mixed forms. endTime is a long, while startTime and expireTime are strings, so they
 * cannot be compared without first converting one form to the other.
 */
package com.belvelio.sasa.common.bean.game;

import java.io.Serializable;

public class GameOrderModel implements Serializable {

    private String appId;
    private long endTime;
    private String expireTime;
    private String feeType;
    private String goodsId;
    private String goodsName;
    private String goodsPriceId;
    private String id;
    private String imageUrl;
    private String pricingStrategyName;
    private String startTime;
    /**
     * totalFee is a string kept as supplied. feeType sits beside it, and nothing here applies one
     * to the other.
     */
    private String totalFee;

    public String getAppId() {
        return appId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getFeeType() {
        return feeType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPriceId() {
        return goodsPriceId;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPricingStrategyName() {
        return pricingStrategyName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTotalFee() {
        return totalFee;
    }
}
