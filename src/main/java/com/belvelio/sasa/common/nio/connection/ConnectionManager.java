/*
 * Tracks the TCP connection state and drives reconnection for the logged-in user. tryConnect sets
 * state 1 and asks TcpConnectDispatcher for a check with no delay. checkConnection refreshes
 * network availability, requests a connect while the session is down, and pings or promotes the
 * state to 3 once it is up. Each pass that gets past its re-entry guard schedules the next one
 * after AppConfig.sendRetryMs, which makes a polling loop. setTcpState records connection times
 * and posts every state it receives on LiveBus.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.ThrowableFormatter;
import com.belvelio.sasa.common.util.TimeUtil;

public class ConnectionManager {
    /**
     * Declared volatile so that double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile ConnectionManager instance;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * When true, checkConnection requests a connect on every pass while the session is down. When
     * false, it waits for the back-off window that setRetryState sets up.
     */
    private boolean autoTryConnect;

    /**
     * Holds seconds from TimeUtil.currentSeconds. When this field and retryIntervalSeconds are
     * both zero, no back-off window is pending.
     */
    private long lastRetryTime;
    private long retryIntervalSeconds;
    /**
     * Re-entry guard for checkConnection; it is cleared in that method's finally block.
     */
    private boolean connecting;
    /**
     * Holds the last network state seen, so updateNetworkState acts only on changes. It starts
     * false, so the first pass that finds a network counts as a change.
     */
    private boolean networkAvailable;
    // tcpState: 1 连接中, 3 已连接
    private int tcpState;

    public ConnectionManager() {
        this.autoTryConnect = true;
        this.lastRetryTime = 0;
        this.retryIntervalSeconds = 0;
        this.connecting = false;
        // Fetches the session handler and dispatcher singletons up front, together with this
        // manager.
        TcpSessionHandler.getInstance();
        TcpConnectDispatcher.getInstance();

    }


    /**
     * Does nothing but log when ConnectManager reports a connect in progress or the state is
     * already 3. Otherwise it turns automatic retry back on, sets state 1 and requests an
     * immediate check.
     */
    public void tryConnect() {
        if (ConnectManager.getInstance().isConnecting() || tcpState == 3) {
            NioLogger.log("当前连接tcp中...不允许再次进行连接。");
        } else {
            setAutoTryConnect(true);
            getInstance().setTcpState(1);
            TcpConnectDispatcher.getInstance().scheduleCheck(0L);
        }
    }

    /**
     * State 3 stamps both connection times with the current time. States 1 and 2 set them to zero
     * and clear GlobalFlags.enabled. Any other value only updates the field. Every call posts the
     * state, even when it has not changed.
     */
    public void setTcpState(int tcpState) {
        this.tcpState = tcpState;
        if (tcpState == 3) {
            KeyboardHeightCache.getInstance().setConnectedTime(System.currentTimeMillis());
            KeyboardHeightCache.getInstance().setLastConnectedTime(System.currentTimeMillis());
        } else if (tcpState == 2 || tcpState == 1) {
            KeyboardHeightCache.getInstance().setConnectedTime(0L);
            KeyboardHeightCache.getInstance().setLastConnectedTime(0L);
            GlobalFlags.enabled = false;
        }
        LogUtils.logFormattedWithTag("TcpState", tcpState + "--" + GlobalFlags.enabled);
        LiveBus.getInstance().post(LiveBusKey.MAIN_TCP_CONNECTION_RESULT, tcpState);
    }

    public void checkConnection() {
        if (connecting) return;
        try {
            connecting = true;
            // The network is refreshed first because a change from no network to network can
            // itself call tryConnect.
            updateNetworkState();
            boolean isConnected = TcpSessionHandler.getInstance().isConnected();
            if (!isConnected) {
                if (UserCookies.isLoggedIn()) {
                    if (autoTryConnect) {
                        if (!ConnectManager.getInstance().isConnecting()) {
                            NioLogger.log("autoTryConnect true,looperHandler...toTryConnect");
                            TcpConnectDispatcher.getInstance().sendMsgConnect();
                        } else {
                            NioLogger.log("autoTryConnect true,looperHandler...isConnecting.");
                        }

                    } else {
                        // Back-off branch. Example: setRetryState(true) at second 1000 stores time
                        // 1000 and interval 1, so a connect is requested only after currentSeconds
                        // passes 1042. That call stamps the time again, so the next attempt waits
                        // another 42 seconds.
                        if (lastRetryTime > 0 && retryIntervalSeconds > 0) {
                            long seconds = TimeUtil.currentSeconds();
                            if (seconds > lastRetryTime + retryIntervalSeconds * 42) {
                                setRetryState(true);
                                LogUtils.logWithTag("Tcp", "1/2/4/8/16重试");
                                if (ConnectManager.getInstance().isConnecting() == false) {
                                    TcpConnectDispatcher.getInstance().sendMsgConnect();
                                    NioLogger.log("autoTryConnect false,looperHandler...toTryConnect.");
                                } else {
                                    NioLogger.log("autoTryConnect false,looperHandler...isConnecting.");
                                }

                            }
                        }
                    }
                }
            }

            // State 3 is set only while GlobalFlags.enabled is true; setTcpState with state 1 or 2
            // clears that flag.
            if (isConnected) {
                HeartbeatMonitor.getInstance().checkPing();
                if (getTcpState() != 3) {
                    if (GlobalFlags.enabled == true) {
                        setTcpState(3);
                    }
                }
            }
            // Runs on every pass, whether or not the session is connected.
            HeartbeatMonitor.getInstance().checkTimeoutAndReconnect();
        } catch (Exception exception) {
            // Any exception in the pass closes the session before it is logged.
            TcpSessionHandler.getInstance().close();
            exception.printStackTrace();
            NioLogger.log("【连接过程异常】:" + ThrowableFormatter.getFullStackTrace(exception));
        } finally {
            connecting = false;
            // Rescheduling sits in finally, so a pass that throws still books the next check.
            TcpConnectDispatcher.getInstance().scheduleCheck(AppConfig.sendRetryMs);
        }
    }

    private void updateNetworkState() {

        if (NetworkUtils2.isNetworkConnected()) {
            if (networkAvailable == false) {
                LogUtils.logFormattedWithTag("Tcp", "无网络->有网络");
                networkAvailable = true;
                LiveBus.getInstance().post(LiveBusKey.NETWORK_CONNECTION_RESULT, networkAvailable);
                // A returning network triggers tryConnect unless the state is already 3.
                if (getInstance().getTcpState() != 3) {
                    tryConnect();
                }
                LiveBus.getInstance().post(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, networkAvailable);
            }
        } else {
            if (networkAvailable == true) {
                LogUtils.logFormattedWithTag("Tcp", "有网络->无网络");
                networkAvailable = false;
                LiveBus.getInstance().post(LiveBusKey.NETWORK_CONNECTION_RESULT, networkAvailable);
                LiveBus.getInstance().post(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT, networkAvailable);
            }
        }
    }

    public void setAutoTryConnect(boolean autoTryConnect) {
        LogUtils.logFormattedWithTag("Tcp", "setAutoTryConnect=" + autoTryConnect);
        this.autoTryConnect = autoTryConnect;
    }

    public boolean isAutoTryConnect() {
        return autoTryConnect;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public int getTcpState() {
        return tcpState;
    }

    /**
     * Passing true opens a back-off window that starts now with interval 1. Passing false clears
     * both values, so checkConnection skips its back-off branch.
     */
    public void setRetryState(boolean isFailed) {

        if (isFailed) {
            lastRetryTime = TimeUtil.currentSeconds();
            retryIntervalSeconds = 1l;
        } else {
            lastRetryTime = 0;
            retryIntervalSeconds = 0;
        }
    }
}
