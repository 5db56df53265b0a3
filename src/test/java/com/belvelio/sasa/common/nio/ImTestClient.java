package com.belvelio.sasa.common.nio;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.codec.PacketCodecFactory;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.nio.proto.ImProtocol;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.util.AesCryptor;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/** Another user's IM session: a socket with the app's codec that logs in as the app does (PacketFactory.loginPacket). */
public final class ImTestClient implements AutoCloseable {

    private final UserInfo user;
    private final NioSocketConnector connector = new NioSocketConnector();
    private final BlockingQueue<ReceivePacket> received = new LinkedBlockingQueue<>();
    private IoSession session;

    public ImTestClient(UserInfo user) {
        this.user = user;
    }

    /** Connects to the app's configured IM address and logs in; fails unless the server accepts the login. */
    public ImTestClient login() throws Exception {
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PacketCodecFactory()));
        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession s, Object message) {
                received.add((ReceivePacket) message);
            }
        });
        session = connector.connect(new InetSocketAddress(AppConfig.deviceModel, AppConfig.crashCount))
                .awaitUninterruptibly().getSession();
        session.write(PacketFactory.loginPacket(user.getUserId(), user.getTcpToken(), user.getEncryption()));
        ReceivePacket reply = next(PacketFactory.cmdReconnect);
        if (!reply.isSuccess()) {
            throw new AssertionError("IM login refused for user " + user.getUserId());
        }
        return this;
    }

    /** Sends a one-to-one text message, body sealed with this user's TCP token. */
    public void sendChat(String toUserId, String content) {
        sendChat(toUserId, 1, content);
    }

    /** Sends a one-to-one chat message of this type (MyMessage.msgType), its MyMessageJson as content. */
    public void sendChat(String toUserId, int msgType, String content) {
        ImProtocol.ChatMessage message = ImProtocol.ChatMessage.newBuilder()
                .setFromId(Long.parseLong(user.getUserId()))
                .setFromName(user.getNickname())
                .setTargetId(Long.parseLong(toUserId))
                .setOpType(1)
                .setClientMsgId(System.nanoTime())
                .setMsgId(System.nanoTime())
                .setMsgType(msgType)
                .setContent(content)
                .build();
        session.write(new SendPacket(PacketFactory.cmdChatSend, message.toByteArray(), new byte[0],
                user.getTcpToken().getBytes()));
    }

    /** Sends a friend request with this greeting, as the profile screen's "Add" does (PacketFactory.chatEventPacket). */
    public void sendFriendRequest(String toUserId, String greeting) {
        ImProtocol.ChatEvent request = ImProtocol.ChatEvent.newBuilder()
                .setFromId(Long.parseLong(user.getUserId()))
                .setFromName(user.getNickname())
                .setToId(Long.parseLong(toUserId))
                .setContent(greeting)
                .build();
        session.write(new SendPacket(PacketFactory.cmdChatEvent, request.toByteArray(), new byte[0],
                user.getTcpToken().getBytes()));
    }

    /** Asks to join a group, as Join on a scanned group code does (PacketFactory.friendApplyPacket: the group, its name, who shared the code). */
    public void applyToJoinGroup(String groupId, String groupName, String sharerId) {
        ImProtocol.FriendApply apply = ImProtocol.FriendApply.newBuilder()
                .setFromId(Long.parseLong(user.getUserId()))
                .setFromName(user.getNickname())
                .setToId(Long.parseLong(groupId))
                .setNote(groupName)
                .setSourceId(Long.parseLong(sharerId))
                .build();
        session.write(new SendPacket(PacketFactory.cmdSendFriendApply, apply.toByteArray(), new byte[0],
                user.getTcpToken().getBytes()));
    }

    /** Tells the partner this user is idle (1), typing (2) or recording (3), as the chat screen does (PacketFactory.noticePacket). */
    public void sendPresence(String toUserId, int state) {
        ImProtocol.NoticeSetting notice = ImProtocol.NoticeSetting.newBuilder()
                .setUserId(Long.parseLong(user.getUserId()))
                .setTargetId(Long.parseLong(toUserId))
                .setMsgType(state)
                .build();
        session.write(new SendPacket(PacketFactory.cmdSetNotice, notice.toByteArray(), new byte[0],
                user.getTcpToken().getBytes()));
    }

    /** Reports a group message read (state 3), as the group chat screen does (PacketFactory.contactPrivacyPacket). */
    public void readGroupMessage(String groupId, String senderId, long msgId) {
        ImProtocol.ContactPrivacy read = ImProtocol.ContactPrivacy.newBuilder()
                .setUserId(Long.parseLong(user.getUserId()))
                .setFriendId(Long.parseLong(senderId))
                .setTargetId(Long.parseLong(groupId))
                .setPrivacy(3)
                .setRequestId(msgId)
                .build();
        session.write(new SendPacket(PacketFactory.cmdBlacklistAdd, read.toByteArray(), new byte[0],
                user.getTcpToken().getBytes()));
    }

    /** Takes the first pushed one-to-one message (others are dropped) and acks it as the app does once saved (PacketFactory.onlineStatePacket). */
    public ChatPushPayload receiveChat() throws Exception {
        ReceivePacket push = next(PacketFactory.cmdChatForward);
        ChatPushPayload message = ChatPushPayload.parse(AesCryptor.getInstance().decrypt(push.getByteArray(), user.getTcpToken().getBytes()));
        SendPacket ack = new SendPacket(PacketFactory.cmdSetOnline, ImProtocol.OnlineState.newBuilder().setKey(message.getMsgId())
                .build().toByteArray(), new byte[0], user.getTcpToken().getBytes());
        ack.updateSeq(push.getReqId());
        session.write(ack);
        return message;
    }

    /** The decrypted body of the first received packet with this command (others are dropped), or null if none came yet. */
    public byte[] takeBody(int cmd) {
        for (ReceivePacket packet; (packet = received.poll()) != null; ) {
            if (packet.getUri() == cmd) {
                byte[] body = packet.getByteArray();
                return body.length == 0 ? body : AesCryptor.getInstance().decrypt(body, user.getTcpToken().getBytes());
            }
        }
        return null;
    }

    private ReceivePacket next(int cmd) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            ReceivePacket packet = received.poll(100, TimeUnit.MILLISECONDS);
            if (packet != null && packet.getUri() == cmd) {
                return packet;
            }
        }
        throw new AssertionError("no packet 0x" + Integer.toHexString(cmd) + " for user " + user.getUserId());
    }

    @Override
    public void close() {
        if (session != null) {
            session.closeNow().awaitUninterruptibly();
        }
        connector.dispose();
    }
}
