/*
 * Describes the payment method currently chosen together with the options it was picked from. Flat
 * card, wallet and balance fields hold the selection, and balanceList and cardRspList hold the
 * alternatives. The outer bean keeps every scalar as a String, while the nested beans use boxed
 * Double and Integer for the same-named balanceWithdrawal and cardId, so a missing value there
 * stays null rather than becoming 0. Both nested classes are Serializable, which lets the lists
 * serialize with the outer bean.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

public class SelectPayMethodBean implements Serializable {
    /**
     * cardId is a String here but an Integer in CardRspListBean, so comparing the selection with a
     * list entry needs a conversion, for example "12" against Integer 12.
     */
    private String cardId;
    private String cardNumber;
    private String mobileNumberCode;
    private String paymentMethond;
    private String cardIconUrl;
    private String walletVersion;
    private String balanceSource;
    /**
     * balanceWithdrawal is text here but a Double in BalanceListBean.
     */
    private String balanceWithdrawal;
    private String currency;
    private String payType;
    /**
     * payType and needEx are free strings, and no method here checks or maps their values.
     */
    private String needEx;
    /**
     * Both lists are stored and returned by reference; null means a list was never set.
     */
    private List<BalanceListBean> balanceList;
    private List<CardRspListBean> cardRspList;


    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMobileNumberCode() {
        return mobileNumberCode;
    }

    public void setMobileNumberCode(String mobileNumberCode) {
        this.mobileNumberCode = mobileNumberCode;
    }

    public String getPaymentMethond() {
        return paymentMethond;
    }

    public void setPaymentMethond(String paymentMethond) {
        this.paymentMethond = paymentMethond;
    }

    public String getCardIconUrl() {
        return cardIconUrl;
    }

    public void setCardIconUrl(String cardIconUrl) {
        this.cardIconUrl = cardIconUrl;
    }

    public String getWalletVersion() {
        return walletVersion;
    }

    public void setWalletVersion(String walletVersion) {
        this.walletVersion = walletVersion;
    }

    public String getBalanceSource() {
        return balanceSource;
    }

    public void setBalanceSource(String balanceSource) {
        this.balanceSource = balanceSource;
    }

    public String getBalanceWithdrawal() {
        return balanceWithdrawal;
    }

    public void setBalanceWithdrawal(String balanceWithdrawal) {
        this.balanceWithdrawal = balanceWithdrawal;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getNeedEx() {
        return needEx;
    }

    public void setNeedEx(String needEx) {
        this.needEx = needEx;
    }

    public List<BalanceListBean> getBalanceList() {
        return balanceList;
    }

    public void setBalanceList(List<BalanceListBean> balanceList) {
        this.balanceList = balanceList;
    }

    public List<CardRspListBean> getCardRspList() {
        return cardRspList;
    }

    public void setCardRspList(List<CardRspListBean> cardRspList) {
        this.cardRspList = cardRspList;
    }

    /**
     * Each entry pairs a withdrawable amount with a currency string and an icon URL.
     */
    public static class BalanceListBean implements Serializable{
        /**
         * The Double is boxed and can be null, and as binary floating point it cannot hold every
         * decimal exactly: 0.1 + 0.2 gives 0.30000000000000004.
         */
        private Double balanceWithdrawal;
        private String currency;
        private String cardIconUrl;


        public Double getBalanceWithdrawal() {
            return balanceWithdrawal;
        }

        public void setBalanceWithdrawal(Double balanceWithdrawal) {
            this.balanceWithdrawal = balanceWithdrawal;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCardIconUrl() {
            return cardIconUrl;
        }

        public void setCardIconUrl(String cardIconUrl) {
            this.cardIconUrl = cardIconUrl;
        }
    }

    /**
     * Each card option repeats the outer selection's id, number, method and icon fields. cardId is
     * a nullable Integer, so unboxing a null value into an int throws NullPointerException.
     */
    public static class CardRspListBean implements Serializable{
        private Integer cardId;
        private String cardNumber;
        private String paymentMethond;
        private String cardIconUrl;

        public Integer getCardId() {
            return cardId;
        }

        public void setCardId(Integer cardId) {
            this.cardId = cardId;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getPaymentMethond() {
            return paymentMethond;
        }

        public void setPaymentMethond(String paymentMethond) {
            this.paymentMethond = paymentMethond;
        }

        public String getCardIconUrl() {
            return cardIconUrl;
        }

        public void setCardIconUrl(String cardIconUrl) {
            this.cardIconUrl = cardIconUrl;
        }
    }
}
