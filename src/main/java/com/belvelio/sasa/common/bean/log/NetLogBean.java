/*
 * Records one network connection log entry as a LitePal row: extending LitePalSupport lets the
 * instance be saved to the local database, with each field not marked ignore becoming a column.
 * Device, network and location details are set directly, while the timing helpers capture start
 * and end timestamps in fields excluded from storage and then turn them into the stored durations
 * connectIM and connectLBS. Call a start helper, then its end helper, then setConnectIM() or
 * setConnectLBS(); all six no-argument helpers return at once when AppConfig.enableSplash is
 * false.
 */
package com.belvelio.sasa.common.bean.log;

import com.belvelio.sasa.common.AppConfig;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class NetLogBean extends LitePalSupport implements Serializable {

    /**
     * The unique constraint makes time the row identity, so two entries saved with the same time
     * value collide on this column.
     */
    @Column(unique = true)
    private long time;//时间，作为id
    private String userId;//用户id
    private String token;
    private String mobileIP;//手机IP
    private String mobileModle;//手机型号
    private int osType;//系统类型
    private String serviceCompany;//运营商
    private String udid;//手机唯一标识
    private String systemVersion;//系统版本
    private String netType;//联网类型
    private String signalStrength;//信号强度
    private String baseStationInfo;//LBS基站信息
    private String gPSInfo;//GPS信息
    private long connectLBS;//连接LBS
    private long connectIM;//连接IM
    private int connectLBSResult;//连接LBS状态
    private int connectIMResult;//连接IM状态
    private int upload;//上传状态
    private String connDetail;//日志内容详细

    /**
     * getTime is the only getter; the other fields are only set here, and LitePal reads them by
     * reflection when it saves the row.
     */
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

    public void setConnectLBS(long connectLBS) {
        this.connectLBS = connectLBS;
    }

    public void setConnectIM(long connectIM) {
        this.connectIM = connectIM;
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

    public void setUpload(int upload) {
        this.upload = upload;
    }

    /**
     * Marked ignore so LitePal never stores these four timestamps; they live only in memory while
     * a measurement runs.
     */
    @Column(ignore = true)
    private long startTime4All;
    @Column(ignore = true)
    private long endTime4All;
    @Column(ignore = true)
    private long startTime4ReqLbs;
    @Column(ignore = true)
    private long endTime4ReqLbs;

    public void setStartTime4All() {
        if (!AppConfig.enableSplash) {
            return;
        }
        this.startTime4All = System.currentTimeMillis();
    }

    public void setEndTime4All() {
        if (!AppConfig.enableSplash) {
            return;
        }
        this.endTime4All = System.currentTimeMillis();
    }

    public void setStartTime4ReqLbs() {
        if (!AppConfig.enableSplash) {
            return;
        }
        this.startTime4ReqLbs = System.currentTimeMillis();
    }

    public void setEndTime4ReqLbs() {
        if (!AppConfig.enableSplash) {
            return;
        }
        this.endTime4ReqLbs = System.currentTimeMillis();
    }

    /**
     * Stores the All interval (endTime4All minus startTime4All) as connectIM; for example, start
     * 1000 and end 1350 give 350. If setEndTime4All was never called, the end is 0 and the result
     * is negative.
     */
    public void setConnectIM() {
        if (!AppConfig.enableSplash) {
            return;
        }
        this.setConnectIM(endTime4All - startTime4All);
    }

    /**
     * Same calculation for the LBS request pair, written to connectLBS.
     */
    public void setConnectLBS() {
        if (!AppConfig.enableSplash) {
            return;
        }
        this.setConnectLBS(endTime4ReqLbs - startTime4ReqLbs);
    }

    /**
     * Separate serializable holder for a process string; it does not extend LitePalSupport, so it
     * is not saved as a row of its own.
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
