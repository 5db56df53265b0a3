/*
 * Serializable call object that pairs a string a with a Param p and an optional string v. Only the
 * three-argument constructor sets v, and v has no setter. Param bundles a token with optional
 * money, fromid and openId strings; each of its four constructors fills a subset and leaves the
 * rest null.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class SaSaCall implements Serializable {

    String a;
    Param p ;
    String v;

    public SaSaCall(String a, Param p) {
        this.a = a;
        this.p = p;
    }

    public SaSaCall(String a, Param p, String v) {
        this.a = a;
        this.p = p;
        this.v = v;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public Param getP() {
        return p;
    }

    public void setP(Param p) {
        this.p = p;
    }

    public String getV() {
        return v;
    }

    /**
     * Fields are package-private and have getters only, so outside this package the values are
     * fixed once a constructor runs.
     */
    public static class Param implements Serializable{
        String token;
        String money;
        String fromid;
        String openId;

        public Param(String token, String money, String fromid, String openId) {
            this.token = token;
            this.money = money;
            this.fromid = fromid;
            this.openId = openId;
        }

        /**
         * Unlike the four-argument form, this leaves openId null.
         */
        public Param(String token, String money, String fromid) {
            this.token = token;
            this.fromid = fromid;
            this.money = money;
        }

        public Param(String token) {
            this.token = token;
        }

        public Param(String token, String money) {
            this.token = token;
            this.money = money;
        }

        public String getToken() {
            return token;
        }

        public String getMoney() {
            return money;
        }

        public String getFromid() {
            return fromid;
        }

        public String getOpenId() {
            return openId;
        }
    }
}
