/*
 * Groups biller services by country. Each BillerListModel holds one country's id, name and code
 * plus its list of BillerItem services. A BillerItem also carries its own countryId and
 * countryCode, which have setters, so they can be written onto an item after it is built.
 */
package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Billers offered in the wallet, by country.
 */
public class BillerModel implements Serializable {

    /** One biller service; type selects the payment screen, check 1 needs a linked account. */
    public static class BillerItem implements Serializable {

        /**
         * serviceId is one of the few BillerItem fields with a setter. Most others are read-only
         * and can only be filled by reflection, such as a JSON parser.
         */
        private String serviceId;
        private String openPaymentId;
        private String name;
        private String image;
        private String url;
        private int type;
        private int check;
        private String account;
        /**
         * These duplicate the country fields of the enclosing BillerListModel. Nothing in this
         * class keeps the two copies in step.
         */
        private String countryId;
        private String countryCode;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getOpenPaymentId() {
            return openPaymentId;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getCheck() {
            return check;
        }

        public String getAccount() {
            return account;
        }

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    /** The billers of one country. */
    public static class BillerListModel implements Serializable {

        private String countryId;
        private String country;
        private String countryCode;
        /**
         * A model created through its constructor starts with an empty list, so getServices
         * returns an empty list rather than null unless the field is overwritten later.
         */
        private List<BillerItem> services = new ArrayList<>();

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * Returns the live list, not a copy, so adding or removing items here changes this model.
         */
        public List<BillerItem> getServices() {
            return services;
        }
    }
}
