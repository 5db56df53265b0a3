/*
 * Stores one network-connection log entry per row through LitePal: who was connected, device and
 * network details, how the IM and LBS connections went, and an upload flag. Apart from time, the
 * fields are set but not read back, and the nested NetLogOtherInfo holds only a process string.
 */
package com.belvelio.sasa.common.bean.log;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport makes each instance a LitePal table row, and Serializable lets it
 * travel in an Intent or Bundle.
 */
public class HttpNetLogBean extends LitePalSupport implements Serializable {

    /**
     * A unique column, so two entries with the same time value cannot both be stored in the table.
     */
    @Column(unique = true)
    private long time;

    //用户id
    private String userId;
    //用户token
    private String token;
    /**
     * The connectIM and connectLBS longs hold times, while the int result fields further down hold
     * the outcome codes.
     */
    private long connectIM;//连接IM时间
    private long connectLBS;//连接lbs服务时间
    private String mobileIP;//手机ip
    private String mobileModle;//手机型号
    private int osType;//系统类型
    private String serviceCompany;//运营商信息
    private String udid;//手机唯一编号
    private String systemVersion;//手机系统版本
    private String netType;//网络类型
    private String signalStrength;//当前手机连接的signal强度
    private String baseStationInfo;//基站信息
    private String gPSInfo;//GPS信息
    //连接lbs的结果
    private int connectLBSResult;
    //连接im的结果
    private int connectIMResult;
    //连接lbs和im的详细信息
    private String connDetail;
    //上传标识
    private int upload;

    public long getTime() {
        return time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMobileIP(String mobileIP) {
        this.mobileIP = mobileIP;
    }

    public void setMobileModle(String mobileModle) {
        this.mobileModle = mobileModle;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setServiceCompany(String serviceCompany) {
        this.serviceCompany = serviceCompany;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setBaseStationInfo(String baseStationInfo) {
        this.baseStationInfo = baseStationInfo;
    }

    public void setgPSInfo(String gPSInfo) {
        this.gPSInfo = gPSInfo;
    }

    public void setConnectLBSResult(int connectLBSResult) {
        this.connectLBSResult = connectLBSResult;
    }

    public void setConnectIMResult(int connectIMResult) {
        this.connectIMResult = connectIMResult;
    }

    public void setConnDetail(String connDetail) {
        this.connDetail = connDetail;
    }

    public void setConnectIM(long connectIM) {
        this.connectIM = connectIM;
    }

    public void setConnectLBS(long connectLBS) {
        this.connectLBS = connectLBS;
    }

    /**
     * A static nested class with no LitePalSupport parent, so it is not a table of its own, only a
     * serializable holder.
     */
    public static class NetLogOtherInfo implements Serializable {
        private String process;

        public String getProcess() {
            return process;
        }

        public void setProcess(String process) {
            this.process = process;
        }
    }


}
