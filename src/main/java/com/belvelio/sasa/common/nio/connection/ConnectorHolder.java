/*
 * Lazily creates and keeps one NioSocketConnector, with the packet codec, a logging filter and
 * timeouts and buffer sizes taken from AppConfig. ConnectManager uses it for the short LBS probe
 * connections, and this connector is never disposed.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.nio.codec.PacketCodecFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectorHolder {

    private static ConnectorHolder instance;

    /**
     * Synchronized, so only one instance is ever created.
     */
    public static synchronized ConnectorHolder getInstance() {
        if (instance == null) {
            instance = new ConnectorHolder();
        }
        return instance;
    }

    private NioSocketConnector connector;

    private ConnectorHolder() {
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
            // Uses the base adapter as the handler, so session events here are not passed to
            // TcpSessionHandler.
            connector.setHandler(new IoHandlerAdapter());
        }
        return connector;
    }
}
