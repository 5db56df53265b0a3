/*
 * Gives static entry points that build packets through PacketFactory from the stored user info and
 * pass them to the TcpPacketSender singleton. It also has shortcuts that start a connection
 * through ConnectionManager or close the session through TcpSessionHandler.
 */
package com.belvelio.sasa.common.nio;

import com.belvelio.sasa.common.nio.connection.ConnectionManager;
import com.belvelio.sasa.common.nio.connection.TcpPacketSender;
import com.belvelio.sasa.common.nio.connection.TcpSessionHandler;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.NetLogManager;

public class PacketSender {


    public static void send(SendPacket packet) {
        TcpPacketSender.getInstance().send(packet);
    }

    /**
     * Sends only when UserCookies reports a login, since the login packet needs the stored user
     * id, TCP token and encryption value; otherwise it does nothing and logs nothing.
     */
    public static void sendAutoLogin() {
        if (UserCookies.isLoggedIn()) {
            SendPacket packet = PacketFactory.loginPacket(UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getTcpToken(), UserCookies.getUserInfo().getEncryption());

            send(packet);
            NetLogManager.logTcpStep("登录包------开始发送(自动登录)");
        }

    }

    /**
     * Unlike sendAutoLogin, this method and sendWithData read UserCookies.getUserInfo() without
     * checking login state, so the caller must make sure a user is present.
     */
    public static void sendUserIdPacket() {
        SendPacket packet = PacketFactory.logoutPacket(UserCookies.getUserInfo().getUserId());
        send(packet);
    }


    public static void sendHeartbeat() {
        SendPacket packet = PacketFactory.newHandshakePacket();
        PacketSender.send(packet);
    }

    public static void sendWithData(String data) {
        SendPacket packet = PacketFactory.sessionKickPacket(UserCookies.getUserInfo().getUserId(), data);
        send(packet);
    }


    public static void startConnect() {
        ConnectionManager.getInstance().tryConnect();
    }

    /**
     * Only closes the session; ConnectionManager's autoTryConnect flag and tcpState are left as
     * they were.
     */
    public static void resetConnection() {
        TcpSessionHandler.getInstance().close();

    }


}
