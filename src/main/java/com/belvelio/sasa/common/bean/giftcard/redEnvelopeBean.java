/*
 * Lists the supported currencies, each entry giving a name, an icon, a limit amount and a balance,
 * all read-only.
 */
package com.belvelio.sasa.common.bean.giftcard;

import java.io.Serializable;
import java.util.List;

/** Reply of the red-packet (gift card) settings request. */
public class redEnvelopeBean implements Serializable {

    private List<SupportedCurrencieListBean> supportedCurrencieList;

    public List<SupportedCurrencieListBean> getSupportedCurrencieList() {
        return supportedCurrencieList;
    }

    public static class SupportedCurrencieListBean implements Serializable {

        private String name;
        private String icon;
        /**
         * limitAmount and balance are doubles, so comparing or adding them happens in binary
         * floating point rather than as exact decimals.
         */
        private double limitAmount;
        private double balance;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public double getLimitAmount() {
            return limitAmount;
        }

        public double getBalance() {
            return balance;
        }
    }
}
