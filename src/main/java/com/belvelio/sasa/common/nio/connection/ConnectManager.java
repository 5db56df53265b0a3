/*
 * Drives one TCP connect cycle from start to login. connect2 checks the network and any existing
 * session, then prepareConnect resets the retry count and hands control to TcpConnectDispatcher.
 * connectToFastestLbs opens probe connections to every available LBS address at once, and the
 * first to succeed is passed to the dispatcher. connectDefaultAddress is the fallback when no LBS
 * address works. connectWithIpAddress opens the real session, and onConnectResult then sends the
 * login packet, asks for another attempt, or gives up and resets. The methods share the connecting
 * flag, retryCount and connectFuture.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.IpBean;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetLogManager;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.ThrowableFormatter;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.session.IoSession;

public class ConnectManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ConnectManager instance;
    /**
     * Guards the connecting field when it is read or written through isConnecting and
     * setConnecting.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    private boolean connecting;
    /**
     * retryCount is raised by connectToFastestLbs and connectDefaultAddress and checked against
     * this limit. For example, at 3 the next LBS round raises it to 4, fails the check and lowers
     * it back to 3.
     */
    private final int maxRetries = 4;
    private int retryCount = 0;
    /**
     * Set when prepareConnect starts a cycle and reset to 0 when the cycle ends in success,
     * failure or reset.
     */
    private long connectStartTime = 0;

    /**
     * Holds the future from the last connectWithIpAddress. TcpSessionHandler.sessionClosed
     * compares its session to tell whether the current attempt ended.
     */
    private ConnectFuture connectFuture = null;
    private IpBean selectedBean = null;
    private String currentIp = null;

    public ConnectManager() {
    }

    public static ConnectManager getInstance() {
        if (instance == null) {
            synchronized (ConnectManager.class) {
                if (instance == null) {
                    instance = new ConnectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read without a lock, and it is null after closeConnectSession has cleared it.
     */
    public ConnectFuture getConnectFuture() {
        return connectFuture;
    }

    public boolean isConnecting() {
        try {
            readLock.lock();
            return connecting;
        } finally {
            readLock.unlock();
        }
    }

    public void setConnecting(boolean c) {
        try {
            writeLock.lock();
            this.connecting = c;
        } finally {
            writeLock.unlock();
        }
    }

    public void setSelectedBean(IpBean bean) {
        selectedBean = bean;
    }

    public String getCurrentIp() {
        return currentIp;
    }

    public void connect2() {

        if (!isConnecting()) {
            // Writes the field directly rather than through setConnecting.
            connecting = true;
            NioLogger.log("tcp连接状态改为true");
        }

        // Both ConnectionManager and NetworkUtils2 must report a network before prepareConnect
        // runs, and each negative result clears the flag.
        if(!ConnectionManager.getInstance().isNetworkAvailable()){
            connecting = false;
            NioLogger.log("【connect】没有网络，不去tryConnect,连接状态改为false");
            return;
        }

        if(TcpSessionHandler.getInstance().isConnected()){
            NioLogger.log("【connect】有网络，已连接，不去tryConnect,连接状态改为false");
            connecting = false;
            return;
        }

        if (NetworkUtils2.isNetworkAvailable()) {
            try {
                NioLogger.log("连接开始...");
                prepareConnect();
            } catch (Exception e) {
                // Any exception from prepareConnect ends the cycle by clearing the flag and the
                // start time.
                connecting = false;
                connectStartTime = 0;
                NioLogger.log("【connect】请求lbs或连接Tcp报错,连接状态改为false");
                e.printStackTrace();
            }
        } else {
            connecting = false;
            NioLogger.log("当前网络不可用，连接状态改为false.");
        }
    }

    private void prepareConnect() {
        if (!isConnecting()) {
            connecting = true;
        }
        // Each new cycle starts counting attempts from 0.
        retryCount = 0;
        connectStartTime = System.currentTimeMillis();
        // Blocked IPs from an earlier cycle are cleared so they are not excluded from this one.
        LbsRequester.clearBlockedIps();
        NetLogManager.startTcpLog();
        NioLogger.log("tcp连接准备。挑选ip开始....");
        TcpConnectDispatcher.getInstance().sendMsgReconnect();
        TcpConnectDispatcher.getInstance().postAck(0);
    }

    /**
     * Shared by the listener callbacks of one probe round and reset at the start of each round.
     * handleLbsConnect is synchronized so callbacks from different IO threads update these fields
     * one at a time.
     */
    int failCount = 0;
    boolean fastestChosen = false;

    /**
     * 同时连接所有LBS点，选出最快连接成功的一个
     */
    public void connectToFastestLbs() {
        if (!isConnecting()) {
            connecting = true;
        }
        retryCount++;
        ArrayList<IpBean> ips = LbsRequester.getAvailableIps();
        // An empty list, or a retry count that has reached maxRetries, sends control to the
        // network check instead of probing.
        if (ips.size() > 0 && retryCount < maxRetries) {
            failCount = 0;
            fastestChosen = false;
            NioLogger.log("当前有LBS点。开始选择最快IP地址。。。。");
            for (int i = 0; i < ips.size(); i++) {
                final IpBean bean = ips.get(i);
                // Probes use ConnectorHolder's connector, whose handler is a plain
                // IoHandlerAdapter, so probe sessions do not reach TcpSessionHandler.
                ConnectFuture future = ConnectorHolder.getInstance().getConnector().connect(new InetSocketAddress(bean.getHost(), bean.getPort()));
                future.addListener(f -> handleLbsConnect(ips, bean, f));
            }
        } else {
            // Undoes the increment made above, so the fallback does not use up an attempt.
            retryCount--;
            NioLogger.log("当前没有可用的LBS点或者超过最大的连接次数，选择默认地址进行连接。");
            TcpConnectDispatcher.getInstance().sendMsgCheckNetwork();
        }
    }

    /**
     * 最快的优先连接成功，别的都关闭
     */
    private synchronized void handleLbsConnect(ArrayList<IpBean> ips, IpBean bean, IoFuture future) {
        try {
            // If getSession throws, the catch block counts it as a failure, just like the else
            // branch.
            if (future.getSession().isConnected()) {
                if (!fastestChosen) {
                    fastestChosen = true;
                    // connectType 1 marks an address picked from LBS, while connectDefaultAddress
                    // uses 0.
                    bean.setConnectType(1);
                    NioLogger.log("连接成功最快的lbs点：" + bean.toString());
                    // Even the winning probe is closed; the session that is actually used is
                    // opened later through connectTo(bean).
                    future.getSession().closeNow();
                    TcpConnectDispatcher.getInstance().connectTo(bean);
                } else {
                    future.getSession().closeNow();
                    NioLogger.log("连接成功但速度较慢的lbs点：" + bean.toString());
                }
            } else {
                failCount++;
                NioLogger.log("连接失败的lbs点：" + bean.toString());
                // With 3 addresses that all fail, failCount reaches 3 on the last callback and the
                // fallback runs once. If any probe succeeds, the count never reaches the list
                // size.
                if (failCount >= ips.size()) {
                    LogUtils.logWithTag("Tcp", "所有Lbs的Ip都失败了");
                    retryCount--;
                    NioLogger.log("全部LBS点连接失败，尝试使用默认地址进行连接.");
                    TcpConnectDispatcher.getInstance().sendMsgCheckNetwork();
                }
            }
        } catch (Exception e) {
            failCount++;
            NioLogger.log("连接失败的lbs点：" + bean.toString() + "----exception:" + ThrowableFormatter.getFullStackTrace(e));
            if (failCount >= ips.size()) {
                NioLogger.log("全部LBS点连接失败，尝试使用默认地址进行连接.");
                retryCount--;
                TcpConnectDispatcher.getInstance().sendMsgCheckNetwork();
            }
        }
    }


    public void connectDefaultAddress() {
        if (!isConnecting()) {
            connecting = true;
        }
        retryCount++;
        // The default address is built from AppConfig values, not taken from the LBS list.
        IpBean bean = new IpBean(AppConfig.deviceModel + ":" + AppConfig.crashCount);
        bean.setConnectType(0);
        TcpConnectDispatcher.getInstance().connectTo(bean);
        // retryCount has already been raised here, so the log shows the number of this attempt.
        NetLogManager.logTcpStep("连接Tcp--开始连接（第" + retryCount + "次）【默认地址" + bean.getIp() + "】");
    }

    /**
     * 用一个ip地址尝试连接
     */
    public void connectWithIpAddress(final IpBean bean) {
        if (!isConnecting()) {
            connecting = true;
        }
        NioLogger.log("【connectWithIpAddress】开始尝试连接："+bean.getHost() + ":" + bean.getPort());
        try {
            // Earlier sessions on TcpSessionHandler's connector are closed first, so
            // getActiveSession later sees only this attempt's session.
            TcpSessionHandler.getInstance().closeAllSessions();
            // The state is 1 while connecting, 2 on the failure paths and 3 on login success.
            ConnectionManager.getInstance().setTcpState(1);
            setSelectedBean(bean);
            // Uses TcpSessionHandler's connector, so events for this session reach that handler.
            connectFuture = TcpSessionHandler.getInstance().getConnector().connect(new InetSocketAddress(bean.getHost(), bean.getPort()));
            connectFuture.addListener(future -> onTcpConnected(bean, future));
        } catch (Exception e) {
            e.printStackTrace();
            NioLogger.log("建立连接发生异常" + ThrowableFormatter.getFullStackTrace(e));
            // A connect that throws at once is reported to the dispatcher as a failure for this
            // bean.
            TcpConnectDispatcher.getInstance().onConnectResult(false, bean);
        }
    }

    /**
     * 根据当前是否有活动的session通知连接结果
     */
    private static void onTcpConnected(IpBean bean, IoFuture future) {
        // Success is judged by whether any managed session is connected, not by the future passed
        // in.
        IoSession session = TcpSessionHandler.getInstance().getActiveSession();
        if (session != null && session.isConnected()) {
            NioLogger.log("tcp连接成功:" + bean.toString());
            TcpConnectDispatcher.getInstance().onConnectResult(true, bean);
        } else {
            NioLogger.log("tcp连接失败:" + bean.toString());
            TcpConnectDispatcher.getInstance().onConnectResult(false, bean);
        }
    }

    /**
     * 连接动作完成。显示结果
     */
    public void onConnectResult(IpBean result) {

        NetLogManager.logTcpStep("连接Tcp----连接结果（第" + retryCount + "次）【" + result.getConnectResult() + "】" + result.getIp());

        boolean isCurrentNetworkUnavailable = !ConnectionManager.getInstance().isNetworkAvailable();

        if (result.getConnectResult()) {
            currentIp = result.getIp();
            onLoginSuccess();
        } else {
            // For example, with retryCount 2 and a network present, the session is closed, the
            // flag is cleared and the dispatcher is asked to reconnect. At 4, or with no network,
            // the cycle gives up.
            if (retryCount < maxRetries && !isCurrentNetworkUnavailable) {
                NioLogger.log("tcp连接失败,尝试重新连接tcp.");
                disconnect();
                // Clearing the flag lets the next connect method mark the attempt as in progress
                // again.
                setConnecting(false);
                TcpConnectDispatcher.getInstance().sendMsgReconnect();
            } else {
                handleConnectFailed(isCurrentNetworkUnavailable);

                setConnecting(false);
                NioLogger.log("tcp连接失败,并且不会自动重新连接TCP。需要手动触发连接。当前是否无网络："+isCurrentNetworkUnavailable);
            }
        }
    }

    public void disconnect() {
        setSelectedBean(null);
        closeConnectSession();
    }

    /**
     * Closes only the session of the last connectWithIpAddress. connectFuture is cleared only when
     * that session existed, and any exception is ignored.
     */
    private void closeConnectSession() {
        try {
            if (connectFuture != null && connectFuture.getSession() != null) {
                LogUtils.logFormattedWithTag("Tcp", "closeCurSession");
                connectFuture.getSession().closeNow();
                connectFuture = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Does what disconnect does and also clears the cycle start time.
     */
    public void resetConnection() {
        setSelectedBean(null);
        closeConnectSession();
        connectStartTime = 0;
    }

    private void handleConnectFailed(boolean isCurrentNetworkUnavailable) {

        resetConnection();

        NetLogManager.endTcpLog();
        //设置自动尝试连接标志
        ConnectionManager.getInstance().setAutoTryConnect(true);
        ConnectionManager.getInstance().setTcpState(2);
        ConnectionManager.getInstance().setRetryState(true);

        // Disposes the session connector and clears the connecting flag. The next getConnector
        // call builds a new connector.
        TcpSessionHandler.getInstance().close();

        NetLogManager.logTcpStep(isCurrentNetworkUnavailable ? "连接Tcp--失败，而且当前无网络，中断尝试，失败显示红色" : "连接Tcp--失败次数 >=4 ，失败显示红色");

        NioLogger.log("连接Tcp--失败，而且当前无网络，中断尝试，失败显示红色.连接Tcp--失败次数 >=4，失败显示红色");
    }

    /**
     * Marks the TCP state as 3, turns auto-try on and retry state off, then sends the auto-login
     * packet over the new session.
     */
    private void onLoginSuccess() {
        setSelectedBean(null);

        connectStartTime = 0;

        //设置自动尝试连接标志
        ConnectionManager.getInstance().setAutoTryConnect(true);
        ConnectionManager.getInstance().setRetryState(false);
        GlobalFlags.enabled = false;
        ConnectionManager.getInstance().setTcpState(3);

        NioLogger.log("开始发送tcp登录包。。。");
        PacketSender.sendAutoLogin();

    }

}
