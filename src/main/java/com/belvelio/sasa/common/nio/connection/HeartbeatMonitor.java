/*
 * Decides when to send a heartbeat and when to drop and rebuild the TCP session, based on how long
 * ago the last ping acknowledgement stored in KeyboardHeightCache arrived. A quickCheck flag
 * switches both thresholds between two AppConfig values, and PendingSendManager.failPacket turns
 * it on when a packet fails. Both checks do nothing until the user is logged in and an
 * acknowledgement time above zero has been recorded; the class keeps no timer of its own, so the
 * checks run only when something calls them.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.TimeUtil;

/**
 * 心跳处理
 */

public class HeartbeatMonitor {
    private static HeartbeatMonitor instance;
    private boolean quickCheck = false;

    public static HeartbeatMonitor getInstance() {
        if (instance == null) {
            instance = new HeartbeatMonitor();
        }
        return instance;
    }

    public boolean isQuickCheck() {
        return quickCheck;
    }

    /**
     * The change time is stored only when the flag actually flips, so repeated true calls from
     * failPacket keep the time of the first switch.
     */
    public void setQuickCheck(boolean quickCheck) {
        LogUtils.logWithTag("Tcp", "【心跳】quickCheck = "+quickCheck);
        if (this.quickCheck != quickCheck) {
            KeyboardHeightCache.getInstance().setQuickCheckChangeTime(System.currentTimeMillis());
            LogUtils.logWithTag("Tcp", "【心跳】" + this.quickCheck + "--->" + quickCheck + " : " + TimeUtil.formatDateTime(""+(System.currentTimeMillis()/1000)));
        }
        this.quickCheck = quickCheck;
    }

    private int getPingTimeout() {
        // Both thresholds are milliseconds, compared against the current time minus the last
        // acknowledgement time.
        return quickCheck ? AppConfig.pingIntervalMs : AppConfig.heartbeatTimeoutMs;
    }


    private int getReconnectTimeout() {
        return quickCheck ? AppConfig.sessionTimeoutMs : AppConfig.longPollTimeoutMs;
    }

    public void checkPing() {
        if (!UserCookies.isLoggedIn()) {
            return;
        }
        long lastPingAckTime = KeyboardHeightCache.getInstance().getLastPingAckTime();
        // GlobalFlags.enabled gates only the heartbeat send; the reconnect check below ignores it.
        if (GlobalFlags.enabled && lastPingAckTime > 0 && System.currentTimeMillis() - lastPingAckTime > getPingTimeout()) {
            LogUtils.logFormattedWithTag("Tcp", "【心跳】" + "lastPingAckTime" + TimeUtil.formatDateTime("" + (lastPingAckTime / 1000)));
            PacketSender.sendHeartbeat();
            KeyboardHeightCache.getInstance().setLastPingTime(System.currentTimeMillis());
        }
    }


    public void checkTimeoutAndReconnect() {
        if (!UserCookies.isLoggedIn()) {
            return;
        }
        long lastPingAckTime = KeyboardHeightCache.getInstance().getLastPingAckTime();
        if (lastPingAckTime > 0 && System.currentTimeMillis() - lastPingAckTime > getReconnectTimeout()) {
            NioLogger.log("心跳超时。。。开始重连");
            // If a connect is already in progress nothing is torn down; the acknowledgement stays
            // stale, so the next call tries again. Pending packets are failed first so they reach
            // ResendQueue and their observers before the session is closed.
            if (!ConnectManager.getInstance().isConnecting()) {
                PendingSendManager.getInstance().clearPendingQueue();
                TcpSessionHandler.getInstance().close();
                ConnectionManager.getInstance().tryConnect();
                LogUtils.logFormattedWithTag("Tcp", "【connect】超过2个循环都没收到PING_ACK，断开，重连");
            }
        }
    }


}
