/*
 * Wraps one page of custom bundle orders as a list of read-only ListDTO rows. Only the list itself
 * can be replaced, through setList.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of custom bundle orders.
 */
public class BrundyBuyHistoryBean implements Serializable {

    /**
     * There is no default value, so this stays null until it is set or parsed.
     */
    private List<ListDTO> list;

    public List<ListDTO> getList() {
        return list;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    /** One bundle order. */
    public static class ListDTO implements Serializable {

        private String orderId;
        private String title;
        private String mobile;
        private String currency;
        /**
         * The price is text, and its currency is held separately in currency.
         */
        private String price;
        private String status;
        private long date;

        public String getOrderId() {
            return orderId;
        }

        public String getTitle() {
            return title;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public long getDate() {
            return date;
        }
    }
}
