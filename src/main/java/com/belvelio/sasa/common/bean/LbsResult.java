/*
 * Holds a dynamic IP lookup result: the domains with their IPs, retry and timeout settings kept as
 * strings, a sign, an encrypted payload and an expiry value. The timeout, interval and count are
 * strings, so consumers must parse them and handle null or non-numeric text.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LbsResult implements Serializable {
    // ips
    private ArrayList<IpDomain> domains;
    //软件运行的过程中获取 ips 的超时时间， 如果获取 ips 时达到了此设置的超时时间，
    //本次获取操作就不在继续，直接取用最后一次成功请求获取的 ips，并且捆绑相应 relatedItems。
    private String flashTime;

    //ips 插队重试时间间隔，单位毫秒
    private String tryInterval;

    //软件运行过程中重试获取 ips 的总次数。(第一次获取的次数不算进去，例如 count：3， 第一次获取，如果失败，间隔时间再次获取次数为3次，本地可缓存）
    private String tryCount;

    private String sign;

    /**
     * 动态 ip 密文
     */
    private String encryData;

    /**
     * 接口有效期
     */
    private long expiryDate;

    /**
     * Never returns null. A missing list becomes an empty list stored in the field, so domains
     * added through the returned list are kept.
     */
    public ArrayList<IpDomain> getDomains() {
        if (domains == null){
            domains = new ArrayList<>();
        }
        return domains;
    }

    public void setDomains(ArrayList<IpDomain> domains) {
        this.domains = domains;
    }

    public String getFlashTime() {
        return flashTime;
    }

    public void setFlashTime(String flashTime) {
        this.flashTime = flashTime;
    }

    public String getTryInterval() {
        return tryInterval;
    }

    public void setTryInterval(String tryInterval) {
        this.tryInterval = tryInterval;
    }

    public String getTryCount() {
        return tryCount;
    }

    public void setTryCount(String tryCount) {
        this.tryCount = tryCount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getEncryData() {
        return encryData;
    }

    public void setEncryData(String encryData) {
        this.encryData = encryData;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

}
