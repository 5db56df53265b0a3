/*
 * Country found by IP: a string id, the country name, and the mobile dialing prefix held as an
 * int, so it carries no plus sign.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;

/**
 * 作用: 按ip查询到的国家信息 (/common/checkIp)
 **/
public class IpInfoBean implements Serializable {
    private String id;          //国家id
    private String country;     //国家名称
    private int mobilePrefix;   //手机区号

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public int getMobilePrefix() {
        return mobilePrefix;
    }
}
