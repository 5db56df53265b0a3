/*
 * One period's history: the outflow and income totals as text, plus a list of HistoryModel
 * entries. Everything is read-only and is filled by reflection.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Transaction history of a period: totals and entries.
 */
public class TransactionModel implements Serializable {

    private String outfolow;
    private String income;
    /**
     * There is no default value, so this stays null when the data has no entries field.
     */
    private List<HistoryModel> historys;

    public String getOutfolow() {
        return outfolow;
    }

    public String getIncome() {
        return income;
    }

    public List<HistoryModel> getHistorys() {
        return historys;
    }

    /** One transaction; status 0 outflow, 3 shown with the counterpart's picture. */
    public static class HistoryModel implements Serializable {

        private String orderId;
        private String userId;
        private String name;
        private String image;
        private String money;
        private long time;
        private int status;

        public String getOrderId() {
            return orderId;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getMoney() {
            return money;
        }

        public long getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }
    }
}
