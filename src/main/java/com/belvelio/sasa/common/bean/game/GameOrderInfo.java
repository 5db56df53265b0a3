/*
 * Bundles the price options for a game purchase with the user's order. goodsPriceList holds one
 * PricePart per price, and userOrderRelation holds the order itself. Every field is read-only, so
 * the object is filled reflectively and then only read. Prices and amounts stay strings, so a
 * caller must parse them before doing any arithmetic.
 */
package com.belvelio.sasa.common.bean.game;

import java.io.Serializable;
import java.util.List;

public class GameOrderInfo implements Serializable {

    /**
     * May be null or empty when nothing was supplied. The getter returns the list itself, not a
     * copy.
     */
    private List<PricePart> goodsPriceList;
    private UserOrderRelation userOrderRelation;

    public List<PricePart> getGoodsPriceList() {
        return goodsPriceList;
    }

    public UserOrderRelation getUserOrderRelation() {
        return userOrderRelation;
    }

    public static class PricePart implements Serializable {

        private String id;
        private String goodsName;
        private String price;
        private String pricingStrategyName;
        /**
         * nowTime and effectiveTime arrive together, so a span can be worked out from this object
         * alone. For example, effectiveTime 9000 and nowTime 4000 leave 5000, in whatever unit the
         * two values share.
         */
        private long nowTime;
        private long effectiveTime;

        public String getId() {
            return id;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getPrice() {
            return price;
        }

        public String getPricingStrategyName() {
            return pricingStrategyName;
        }

        public long getNowTime() {
            return nowTime;
        }

        public long getEffectiveTime() {
            return effectiveTime;
        }
    }

    public static class UserOrderRelation implements Serializable {

        private String orderId;
        private String appid;
        private String goodsId;
        private String goodsName;
        private String imageUrl;
        private String amount;
        private int status;
        /**
         * The same pairing as in PricePart: endTime minus nowTime gives the time left. For
         * example, 7000 minus 2000 leaves 5000, and a negative result means endTime is already
         * behind nowTime.
         */
        private long nowTime;
        private long endTime;

        public String getOrderId() {
            return orderId;
        }

        public String getAppid() {
            return appid;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAmount() {
            return amount;
        }

        public int getStatus() {
            return status;
        }

        public long getNowTime() {
            return nowTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
