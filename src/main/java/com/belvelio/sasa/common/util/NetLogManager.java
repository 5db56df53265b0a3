/*
 * Times the steps of a TCP and LBS connection into one text buffer and a NetLogBean, then uploads
 * the bean or stores it in the LitePal database. Callers run startTcpLog, then any number of
 * logTcpStep or logTcpLbsStep calls, then endTcpLog. All state is static and shared, so one
 * connection attempt is tracked at a time. When AppConfig.enableSplash is false, the recording
 * methods only log through LogUtils and return. After an upload succeeds, rows still marked upload
 * = 0 are fetched and uploaded one after another.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.log.NetLogBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.litepal.LitePal;

/**
 * 记录 Tcp 连接耗时日志并上传
 */
final public class NetLogManager {

    private static long tcpStartTime; // Tcp 开始的时间
    private static long tcpLastTime; // Tcp 上一次记录的时间
    private static long tcpLbsStartTime; // TcpLbs 开始的时间
    private static long tcpLbsLastTime; // TcpLbs 上一次记录的时间
    /**
     * Replaced on each startTcpLog by NetInfoUtil.getNetLog(); getNetLog hands it out only when
     * enableSplash is on and otherwise returns a fresh empty bean.
     */
    private static NetLogBean currentLog = new NetLogBean();
    private static StringBuffer logBuffer = new StringBuffer(); // 统一记录耗时

    public static NetLogBean getNetLog() {
        if (!AppConfig.enableSplash) {
            return new NetLogBean();
        }
        return currentLog;
    }

    /**
     * 开始记录日志
     */
    public static void startTcpLog() {
        LogUtils.logFormattedWithTag("TcpLbs", "---------Start of Tcp连接---------\n");
        if (!AppConfig.enableSplash) {
            return;
        }
        // Zero start times mark both timers as not started, so the first step call of each kind
        // after this sets its own start.
        tcpStartTime = 0;
        tcpLastTime = 0;
        tcpLbsStartTime = 0;
        tcpLbsLastTime = 0;
        logBuffer.delete(0, logBuffer.length());
        logBuffer.append("---------Start of Tcp连接---------\n");
        currentLog = NetInfoUtil.getNetLog();
        currentLog.setStartTime4All();
    }

    /**
     * 记录Tcp连接日志
     */
    public static void logTcpStep(String step) {
        LogUtils.logFormattedWithTag("TcpTime", step);
        if (!AppConfig.enableSplash) {
            return;
        }
        long current = System.currentTimeMillis();
        // The first step sets both start and last time, so its segment and total are 0; e.g. steps
        // at 1000 and 1300 ms log the second with segment 300 and total 300.
        if (tcpStartTime == 0) {
            tcpStartTime = current;
            tcpLastTime = current;
        }
        String log = step + ", 片段时间" + (current - tcpLastTime) + ", 总时间" + (current - tcpStartTime) + "\n";
        logBuffer.append(log);
        tcpLastTime = current;
    }

    /**
     * 记录LBS连接日志
     */
    public static void logTcpLbsStep(String step) {
        LogUtils.logFormattedWithTag("TcpLbsTime", step);
        if (!AppConfig.enableSplash) {
            return;
        }
        long current = System.currentTimeMillis();
        if (tcpLbsStartTime == 0) {
            tcpLbsStartTime = current;
            tcpLbsLastTime = current;
        }
        String log = step + ", 片段时间" + (current - tcpLbsLastTime) + ", 总时间" + (current - tcpLbsStartTime) + "\n";
        logBuffer.append(log);
        tcpLbsLastTime = current;
    }

    /**
     * 结束记录日志，上传，或者保存到 DB
     */
    public static void endTcpLog() {
        LogUtils.logFormattedWithTag("TcpLbs", "---------End of Tcp连接---------\n");
        if (!AppConfig.enableSplash) {
            return;
        }
        // Fills in the end time, the connection results and the current user's id and token, then
        // stores the buffered step text as JSON in connDetail.
        currentLog.setEndTime4All();
        logBuffer.append("---------End of Tcp连接---------\n");
        currentLog.setConnectIM();
        currentLog.setConnectLBS();
        currentLog.setUserId(UserCookies.getUserInfo().getUserId());
        currentLog.setToken(UserCookies.getUserInfo().getToken());
        // 构建连接详细信息JSON
        NetLogBean.NetLogOtherInfo otherInfo = new NetLogBean.NetLogOtherInfo();
        otherInfo.setProcess(logBuffer.toString());
        currentLog.setConnDetail(new Gson().toJson(otherInfo));
        // 上传到服务器或保存到本地
        uploadLog(currentLog, false);
    }

    /**
     * 传网络参数到服务器
     */
    private static void uploadLog(NetLogBean netLog, boolean again) {
        if (!AppConfig.enableSplash) {
            return;
        }
        if (null == netLog) {
            return;
        }
        // With no logged-in user the record is saved locally to wait for a later upload.
        if (!UserCookies.isLoggedIn()) {
            // 如果未登录，直接保存到本地
            netLog.saveAsync().listen(null);
            return;
        }
        HttpRequest request = HttpRequest.create("/network/info/save").setBody(netLog);
        // The again flag is carried into the callback, so the outcome of a retry decides whether a
        // stored row gets deleted.
        HttpClient.getInstance().request(request, resp -> onUploadResult(again, netLog, resp));
    }

    /**
     * 上传结果处理
     */
    private static void onUploadResult(boolean again, NetLogBean netLog, BaseResp resp) {
        // When a fresh log succeeds, the first pending row is uploaded. When a pending row
        // succeeds, its stored rows are deleted and the chain moves to the next pending row. Any
        // failure saves the record again.
        if (resp.isOk()) {
            if (again) { // 删除刚上传成功那条本地网络参数
                // Rows are matched on time alone, so every stored row with that time value is
                // removed.
                LitePal.deleteAllAsync(NetLogBean.class, "time = " + netLog.getTime())
                        .listen(i -> uploadPending(i));
            } else { // 上传未上传网络参数
                // If no row is pending the found value is null, and uploadLog returns at its null
                // check.
                LitePal.where("upload = 0").findFirstAsync(NetLogBean.class)
                        .listen(netLog1 -> uploadAndClean(netLog1));
            }
        } else { // 存起来，等待下次上传
            netLog.saveAsync().listen(null);
        }
    }

    /**
     * 上传待处理数据
     */
    private static void uploadPending(int i) {
        // The chain goes on only when the delete removed at least one row; a count of 0 ends it.
        if (i > 0) {
            LitePal.where("upload = 0").findFirstAsync(NetLogBean.class)
                    .listen(netLog -> uploadThenContinue(netLog));
        }
    }

    /**
     * 上传并继续处理
     */
    private static void uploadThenContinue(NetLogBean netLog) {
        uploadLog(netLog, true);
    }

    /**
     * 上传并清理
     */
    private static void uploadAndClean(NetLogBean netLog) {
        uploadLog(netLog, true);
    }
}
