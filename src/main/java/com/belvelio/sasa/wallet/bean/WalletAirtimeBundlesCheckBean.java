/*
 * Serializable holder for one category of airtime bundle options. It keeps a category string and a
 * list of OptionBean, and each option carries a price plan code, an amount, a USD amount and
 * display text, all as Strings.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;
import java.util.List;

public class WalletAirtimeBundlesCheckBean implements Serializable {

    private String category;
    /**
     * This stays null until it is set, and getOption returns this same list reference, so changes
     * a caller makes to the list show up here.
     */
    private List<OptionBean> option;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<OptionBean> getOption() {
        return option;
    }

    public void setOption(List<OptionBean> option) {
        this.option = option;
    }

    /**
     * The class is static, so options can exist and serialize without an outer instance; amounts
     * are text and need parsing before any arithmetic.
     */
    public static class OptionBean implements Serializable {

        private String pricePlanCode;
        private String amount;
        private String amountUsd;
        private String text;

        public String getAmountUsd() {
            return amountUsd;
        }

        public void setAmountUsd(String amountUsd) {
            this.amountUsd = amountUsd;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getPricePlanCode() {
            return pricePlanCode;
        }

        public void setPricePlanCode(String pricePlanCode) {
            this.pricePlanCode = pricePlanCode;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
