/*
 * Owns the connector for the real TCP session and also acts as that connector's event handler.
 * ConnectManager.connectWithIpAddress connects through it, and getActiveSession reports the first
 * connected session the connector manages. close disposes and clears the connector, and
 * getConnector builds a new one on the next call. When a session closes, the connecting flag is
 * cleared only if that session belongs to ConnectManager's current future, and tryConnect runs
 * whenever auto-try is on. Every decoded message is forwarded to TcpPacketDispatcher.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.nio.codec.PacketCodecFactory;
import com.belvelio.sasa.common.util.LogUtils;

import java.util.Map;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TcpSessionHandler extends IoHandlerAdapter {

    private static volatile TcpSessionHandler instance;

    public static TcpSessionHandler getInstance() {
        if (instance == null) {
            // Locks on ConnectManager.class, the same monitor that ConnectManager.getInstance
            // uses.
            synchronized (ConnectManager.class) {
                if (instance == null) {
                    instance = new TcpSessionHandler();
                }
            }
        }
        return instance;
    }

    private NioSocketConnector connector;

    private TcpSessionHandler() {
        connector = this.getConnector();
    }

    public NioSocketConnector getConnector() {
        if (connector == null) {
            connector = new NioSocketConnector();
            connector.setConnectTimeoutMillis(AppConfig.socketTimeoutMs);
            connector.setConnectTimeoutCheckInterval(AppConfig.retryIntervalMs);
            connector.getSessionConfig().setSendBufferSize(AppConfig.maxImageWidth);
            connector.getSessionConfig().setReceiveBufferSize(AppConfig.maxImageHeight);
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PacketCodecFactory()));
            connector.getFilterChain().addLast("logger", new LoggingFilter());
            // Registers this object as the handler, so the callbacks below run for sessions opened
            // through this connector.
            connector.setHandler(this);
        }
        return connector;
    }

    public boolean isConnected() {
        return getActiveSession() != null;
    }

    /**
     * The active session is closed before the connector is disposed. After this, getActiveSession
     * returns null until getConnector creates a new connector.
     */
    public void close() {

        closeSession();
        if (connector != null && !connector.isDisposed()) {
            connector.dispose();
        }
        ConnectManager.getInstance().setConnecting(false);
        connector = null;
    }

    /**
     * 关闭活动的session
     */
    void closeSession() {
        LogUtils.logFormattedWithTag("Tcp", "closeSession");
        IoSession session = getActiveSession();
        if (session != null) {
            session.closeNow();
        }
    }

    /**
     * 关闭所有被管理的session
     */
    void closeAllSessions() {
        // Does nothing after close, because the connector is then null.
        if (connector == null) return;
        Map<Long, IoSession> sessionMap = connector.getManagedSessions();
        for (Long sid : sessionMap.keySet()) {
            IoSession session = sessionMap.get(sid);
            if (session != null) {
                try {
                    session.closeNow();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * 获取活动session
     */
    public IoSession getActiveSession() {
        if (connector == null) return null;
        Map<Long, IoSession> sessionMap = connector.getManagedSessions();
        // Returns the first connected session in the map's iteration order, or null if none is
        // connected.
        for (Long sid : sessionMap.keySet()) {
            IoSession session = sessionMap.get(sid);
            if (session != null && session.isConnected()) {
                return session;
            }
        }
        return null;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        LogUtils.logWithTag("Tcp", "sessionCreated");
        super.sessionCreated(session);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        LogUtils.logWithTag("Tcp", "sessionIdle");
        super.sessionIdle(session, status);
        // An idle session is closed, which in turn leads to sessionClosed.
        if (session != null) session.close(true);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        LogUtils.logFormattedWithTag("Tcp", "exceptionCaught：" + cause.getMessage());
        NioLogger.log("exceptionCaught：" + cause.getMessage());
        cause.printStackTrace();
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);
        LogUtils.logWithTag("Tcp", "【connect】sessionOpened");
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);

        ConnectFuture future = ConnectManager.getInstance().getConnectFuture();
        // A reference comparison, so closing a session from an earlier attempt, for example
        // through closeAllSessions, leaves the flag and state unchanged.
        if (future != null && future.getSession() == session) {
            ConnectManager.getInstance().setConnecting(false);
            ConnectionManager.getInstance().setTcpState(2);

            NioLogger.log("sessionClose tcp connecting false.");
        } else {
            NioLogger.log("sessionClose tcp connecting true.");
        }

        // Both handleConnectFailed and onLoginSuccess turn this flag on, so any later close of a
        // session starts another connect.
        if (ConnectionManager.getInstance().isAutoTryConnect()) {
            ConnectionManager.getInstance().tryConnect();
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        TcpPacketDispatcher.getInstance().dispatch(session, message);
    }
}
