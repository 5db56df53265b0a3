/*
 * Pairs a domain with its IP list, like IpDomain. getIps installs and keeps an empty list when
 * none is set, so items added to the returned list stay.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IpDomainBean implements Serializable {
    private String domain; //域名
    private ArrayList<IpBean> ips; //域名对应的 ips 列表

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ArrayList<IpBean> getIps() {
        if (ips == null){
            ips = new ArrayList<>();
        }
        return ips;
    }

    public void setIps(ArrayList<IpBean> ips) {
        this.ips = ips;
    }
}
