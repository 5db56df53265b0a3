package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bundle price table of one operator.
 */
public class BindQueryBean implements Serializable {

    private List<OptionDTO> option;

    public List<OptionDTO> getOption() {
        return option;
    }

    /** Price per unit of one bundle type (Data, SMS, ...) within a range of amounts; numbers may use a decimal comma. */
    public static class OptionDTO implements Serializable {

        private String typeBundles;
        private String minValue;
        private String maxValue;
        private String priceDailyBundles;
        private String priceWeeklyBundles;
        private String priceMonthlyBundles;

        public String getTypeBundles() {
            return typeBundles;
        }

        public String getMinValue() {
            return minValue;
        }

        public String getMaxValue() {
            return maxValue;
        }

        public String getPriceDailyBundles() {
            return priceDailyBundles;
        }

        public String getPriceWeeklyBundles() {
            return priceWeeklyBundles;
        }

        public String getPriceMonthlyBundles() {
            return priceMonthlyBundles;
        }
    }
}
