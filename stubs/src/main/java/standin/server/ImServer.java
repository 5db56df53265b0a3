// Stand-in for the app's IM server (the TCP host AppConfig.deviceModel:AppConfig.crashCount, also handed out by
// GSLB /common/ip/v2), which can't be had here. A MINA acceptor on 127.0.0.1 with the app's own PacketCodecFactory
// reads the app's frames (2 len, 2 cmd, 4 seq, 1 version, 1 reserve, 2 status, body; bodies AES-encrypted with the
// user's TCP token, protobuf inside) and answers: the TCP login (token registered by the REST stand-in through
// registerToken; a login of the same user elsewhere tells the older session it was logged out, cmdUnsubscribe,
// before closing it, and so answers that session's reconnect with the replaced token), heartbeats, and chat and
// group messages, which it acks to the sender and pushes to every online receiver (members set through
// setGroupMembers); pushes stay queued until the receiver acks them, so offline receivers get them on their next
// login; friend requests (ChatEvent) and their answers (NoticeReply) as notices;
// delivered notices (the receiver acked a one-to-one message), read receipts and recalls of stored messages (pushed to
// the other side as message states), presence (typing) passed
// on to an online partner, a user's online state and last seen, whether a user exists (refreshFriendInfo),
// members added to a group (GroupInvite), and joining a group from its QR code (FriendApply), with the owner's answer to
// a join request or invitation (GroupCreate for type-106 notices, GroupUpdate for type-108); messages to the help desk
// (ServiceMessage, into Helps' inbox) and its agents' answers.
package standin.server;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.IpBean;
import com.belvelio.sasa.common.bean.IpDomain;
import com.belvelio.sasa.common.bean.LbsResult;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.codec.PacketCodecFactory;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.proto.WireMessage;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.PacketBuffer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public final class ImServer {

    /** AppConfig.crashCount as AppApplication.configureSdk sets it (see StandInServers.PORTS). */
    static final int PORT = 1008;
    private static final String USER = "im.user";
    private static final String TOKEN = "im.token";

    private static NioSocketAcceptor acceptor;
    private static final Map<Long, String> tokens = new ConcurrentHashMap<>();
    /** TCP tokens a later login of the same user replaced, with their user: that device was logged out elsewhere. */
    private static final Map<String, Long> replaced = new ConcurrentHashMap<>();
    private static final Map<Long, Set<Long>> groups = new ConcurrentHashMap<>();
    /** Open group join requests by their notice's msgId: {user, groupId}. */
    private static final Map<Long, long[]> joins = new ConcurrentHashMap<>();
    private static final Map<Long, IoSession> online = new ConcurrentHashMap<>();
    /** Per receiver: pushes not yet acked, by push seq, in sending order. */
    private static final Map<Long, Map<Long, Push>> unacked = new LinkedHashMap<>();
    /** Open friend requests by their notice's msgId: {from, to}. */
    private static final Map<Long, long[]> requests = new LinkedHashMap<>();
    /** Messages by server msgId: {sender, target, 1 for a group}; recalls and read states name them. */
    private static final Map<Long, long[]> messages = new ConcurrentHashMap<>();
    /** Per group message: who read it (ContactPrivacy state 3), with when (seconds). */
    private static final Map<Long, Map<Long, Long>> groupReads = new ConcurrentHashMap<>();
    /** Per group message: who acked its push, with when (seconds). */
    private static final Map<Long, Map<Long, Long>> groupDeliveries = new ConcurrentHashMap<>();
    /** When each user's last IM session closed (seconds): the last seen a room query answers. */
    private static final Map<Long, Long> lastSeen = new ConcurrentHashMap<>();
    private static final AtomicLong seqs = new AtomicLong();
    private static final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() * 1000);

    private ImServer() {
    }

    /** Starts the listener once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (acceptor != null) {
            return;
        }
        NioSocketAcceptor a = new NioSocketAcceptor();
        a.setReuseAddress(true);
        a.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PacketCodecFactory()));
        a.setHandler(new Handler());
        a.bind(new InetSocketAddress(StandInServers.address(), PORT));
        acceptor = a;
    }

    /** The REST stand-in tells each user's TCP token here (the login returns it to the app). */
    public static void registerToken(long userId, String tcpToken) {
        String before = tokens.put(userId, tcpToken);
        if (before != null && !before.equals(tcpToken)) {
            replaced.put(before, userId);
        }
    }

    public static void setGroupMembers(long groupId, Collection<Long> members) {
        groups.put(groupId, Collections.unmodifiableSet(new LinkedHashSet<>(members)));
    }

    /**
     * The "data" of GSLB's /common/ip/v2 answer: an LbsResult whose encryData is the JSON of an LbsResult
     * listing this listener under the IM domain, signed with its MD5 as LbsRequester checks.
     */
    public static LbsResult gslbAddress() {
        InetSocketAddress at = acceptor != null ? acceptor.getLocalAddress()
                : new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT);
        IpDomain domain = new IpDomain();
        domain.setDomain(AppConfig.deviceModel);
        domain.getIps().add(new IpBean(at.getAddress().getHostAddress() + ":" + at.getPort()));
        LbsResult list = new LbsResult();
        list.getDomains().add(domain);
        list.setFlashTime("3600");
        list.setTryInterval("1000");
        list.setTryCount("2");
        LbsResult answer = new LbsResult();
        answer.setEncryData(new Gson().toJson(list));
        answer.setSign(MD5Utils.md5(answer.getEncryData()));
        return answer;
    }

    private static final class Handler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            ReceivePacket packet = (ReceivePacket) message;
            int cmd = packet.getUri();
            if (cmd == PacketFactory.cmdHandshake) {
                write(session, PacketFactory.cmdHandshakeAck, 0, 200, null, null);
            } else if (cmd == PacketFactory.cmdLoginTcp) {
                login(session, packet);
            } else if (session.getAttribute(USER) != null) {
                byte[] body = packet.getByteArray().length == 0 ? new byte[0]
                        : AesCryptor.getInstance().decrypt(packet.getByteArray(), key(session));
                if (body == null) {
                    return;
                }
                long user = (Long) session.getAttribute(USER);
                if (cmd == PacketFactory.cmdChatSend || cmd == PacketFactory.cmdGroupSend) {
                    send(session, user, packet.getReqId(), cmd == PacketFactory.cmdGroupSend, Body.parse(body));
                } else if (cmd == PacketFactory.cmdSetOnline || cmd == PacketFactory.cmdSetOffline
                        || cmd == PacketFactory.cmdSetReadCursor || cmd == PacketFactory.cmdPing
                        || cmd == PacketFactory.cmdNoticeList) {
                    acked(user, packet.getReqId(), Body.parse(body).number(1));
                } else if (cmd == PacketFactory.cmdChatEvent) {
                    friendRequest(session, user, packet.getReqId(), Body.parse(body));
                } else if (cmd == PacketFactory.cmdNoticeSend) {
                    friendReply(session, user, packet.getReqId(), Body.parse(body));
                } else if (cmd == PacketFactory.cmdFriendDelete) {
                    // FriendPrivacy: 1 userId, 2 friendId, 3 state (3 read, 4 recall), 4 msgId
                    Body b = Body.parse(body);
                    messageState(session, user, packet.getReqId(), cmd, false, b.number(2), (int) b.number(3), b.number(4));
                } else if (cmd == PacketFactory.cmdBlacklistAdd) {
                    // ContactPrivacy: 1 userId, 2 the message's sender, 3 groupId, 4 state, 5 msgId
                    Body b = Body.parse(body);
                    messageState(session, user, packet.getReqId(), cmd, true, b.number(3), (int) b.number(4), b.number(5));
                } else if (cmd == PacketFactory.cmdDeviceBind) {
                    // DeviceSetting as a group recall: 1 userId, 2 groupId, 3 state 4, 4 msgId
                    Body b = Body.parse(body);
                    messageState(session, user, packet.getReqId(), cmd, true, b.number(2), (int) b.number(3), b.number(4));
                } else if (cmd == PacketFactory.cmdSetNotice) {
                    presence(session, user, packet.getReqId(), Body.parse(body));
                } else if (cmd == PacketFactory.cmdRoomQuery) {
                    roomQuery(session, user, packet.getReqId(), Body.parse(body).number(2));
                } else if (cmd == PacketFactory.cmdGroupInvite) {
                    invite(session, user, packet.getReqId(), Body.parse(body));
                } else if (cmd == PacketFactory.cmdSendFriendApply) {
                    joinRequest(session, user, packet.getReqId(), Body.parse(body));
                } else if (cmd == PacketFactory.cmdGroupCreate) {
                    // GroupCreate answering a type-106 notice: 1 the user, 7 groupId, 10 action (0 allow, 1 decline), 11 its msgId
                    Body b = Body.parse(body);
                    joinReply(session, user, packet.getReqId(), cmd, b.number(1), b.number(7), (int) b.number(10), b.number(11));
                } else if (cmd == PacketFactory.cmdGroupUpdate) {
                    // GroupUpdate answering a type-108 notice: 1 the user, 7 groupId, 9 action, 10 its msgId
                    Body b = Body.parse(body);
                    joinReply(session, user, packet.getReqId(), cmd, b.number(1), b.number(7), (int) b.number(9), b.number(10));
                } else if (cmd == PacketFactory.cmdMessageExtended) {
                    serviceMessage(session, user, packet.getReqId(), Body.parse(body));
                } else if (cmd == PacketFactory.cmdProfileUpdate) {
                    // ServiceStatus: 5 chatId, 6 curStatus (4 the user ended the chat with the desk)
                    Body b = Body.parse(body);
                    if (b.number(6) == 4) {
                        Helps.ended(String.valueOf(user), b.number(5));
                    }
                    write(session, cmd, packet.getReqId(), 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
                } else if (cmd == PacketFactory.cmdUserInfoUpdate) {
                    // UserInfoUpdate as the owner's dismissal of a group (GroupProfileViewModel.dismissGroup): 1 groupId
                    boolean dismissed = Groups.dismiss(String.valueOf(user), String.valueOf(Body.parse(body).number(1)));
                    write(session, cmd, packet.getReqId(), 200, new Body().put(1, dismissed ? 200 : 20010)
                            .put(2, dismissed ? "ok" : "Only the group owner can do this").toByteArray(), key(session));
                } else if (cmd == PacketFactory.cmdGroupInfoGet) {
                    boolean known = Store.account(String.valueOf(Body.parse(body).number(1))) != null;
                    write(session, cmd, packet.getReqId(), 200, new Body().put(1, known ? 200 : 404)
                            .put(2, known ? "ok" : "No such user").toByteArray(), key(session));
                }
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            Object user = session.getAttribute(USER);
            if (user != null && online.remove(user, session)) {
                lastSeen.put((Long) user, System.currentTimeMillis() / 1000);
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            // A packet that can't be read is dropped; MINA closes the session itself on I/O errors.
        }
    }

    /**
     * The login body is the Base64-decoded "encryption" of the user, in the clear, then the LoginRequest encrypted
     * with the TCP token (PacketFactory.loginPacket); the request carries the token again as its deviceId (field 3).
     */
    private static void login(IoSession session, ReceivePacket packet) {
        byte[] body = packet.getByteArray();
        for (int skip = 0; skip + 16 <= body.length; skip++) {
            if ((body.length - skip) % 16 != 0) {
                continue;
            }
            byte[] sealed = Arrays.copyOfRange(body, skip, body.length);
            for (Map.Entry<Long, String> account : tokens.entrySet()) {
                byte[] plain = AesCryptor.getInstance().decrypt(sealed, account.getValue().getBytes());
                Body request = plain == null ? null : Body.tryParse(plain);
                if (request != null && request.number(1) == account.getKey()
                        && account.getValue().equals(request.text(3))) {
                    loggedIn(session, account.getKey(), account.getValue(), packet.getReqId());
                    return;
                }
            }
            for (Map.Entry<String, Long> account : replaced.entrySet()) {
                byte[] plain = AesCryptor.getInstance().decrypt(sealed, account.getKey().getBytes());
                Body request = plain == null ? null : Body.tryParse(plain);
                if (request != null && request.number(1) == account.getValue() && account.getKey().equals(request.text(3))) {
                    // a device whose login another device replaced reconnects: it is told again it was logged out
                    write(session, PacketFactory.cmdUnsubscribe, 0, 200, null, null);
                    return;
                }
            }
        }
        // Status other than 200: the app reads the body in the clear; code 11 sends it back to its login screen.
        write(session, PacketFactory.cmdReconnect, packet.getReqId(), 401,
                new Body().put(1, 11).put(2, "unknown tcp token").toByteArray(), null);
    }

    private static synchronized void loggedIn(IoSession session, long user, String token, long seq) {
        session.setAttribute(USER, user);
        session.setAttribute(TOKEN, token);
        IoSession old = online.put(user, session);
        if (old != null && old != session) {
            if (!token.equals(old.getAttribute(TOKEN))) {
                // a login on another device (a new token): the older one is told it was logged out (cmdUnsubscribe)
                write(old, PacketFactory.cmdUnsubscribe, 0, 200, null, null);
                old.closeOnFlush();
            } else {
                old.closeNow();
            }
        }
        long now = System.currentTimeMillis() / 1000;
        write(session, PacketFactory.cmdReconnect, seq, 200, new Body().put(1, 200).put(2, "ok").put(3, now)
                .put(4, Long.toHexString(seq) + "-" + user).toByteArray(), key(session));
        for (Push push : pending(user).values()) {
            write(session, push.cmd, push.seq, 200, push.body, key(session));
        }
    }

    /** ImProtocol.ChatMessage: 1 fromId, 2 fromName, 3 fromHead, 4 targetId, 5 opType, 6 clientMsgId, 9 isTransmit, 10 msgType, 11 content. */
    private static synchronized void send(IoSession session, long user, long seq, boolean group, Body message) {
        long target = message.number(4);
        List<Long> receivers = new ArrayList<>();
        if (group) {
            Set<Long> members = groups.getOrDefault(target, Collections.emptySet());
            if (!members.contains(user)) {
                // Ack code other than 200, 7 and 21: the app marks the message as failed.
                write(session, PacketFactory.cmdGroupRecall, seq, 200, new Body().put(1, 404)
                        .put(2, "not a member of group " + target).put(5, message.number(6)).toByteArray(), key(session));
                return;
            }
            for (long member : members) {
                if (member != user) {
                    receivers.add(member);
                }
            }
        } else {
            receivers.add(target);
        }
        long msgId = msgIds.incrementAndGet();
        messages.put(msgId, new long[]{user, target, group ? 1 : 0});
        long serverTime = System.currentTimeMillis() / 1000;
        byte[] push = new Body().put(1, 200).put(3, user).put(4, message.text(2)).put(5, message.number(3))
                .put(6, target).put(7, message.number(5)).put(8, msgId).put(9, serverTime).put(10, message.number(9))
                .put(11, message.number(10)).put(12, message.text(11)).toByteArray();
        // ChatAckPayload: 1 status, 3 server time, 4 server msgId, 5 the client's clientMsgId.
        write(session, group ? PacketFactory.cmdGroupRecall : PacketFactory.cmdChatRecall, seq, 200,
                new Body().put(1, 200).put(2, "ok").put(3, serverTime).put(4, msgId).put(5, message.number(6))
                        .toByteArray(), key(session));
        int cmd = group ? PacketFactory.cmdGroupForward : PacketFactory.cmdChatForward;
        for (long receiver : receivers) {
            Push p = new Push(cmd, nextSeq(), msgId, push);
            pending(receiver).put(p.seq, p);
            IoSession to = online.get(receiver);
            if (to != null && to.isConnected()) {
                write(to, p.cmd, p.seq, 200, p.body, key(to));
            }
        }
    }

    /**
     * A message to the help desk (ImProtocol.ServiceMessage: 6 the desk, 7 clientMsgId, 9 content, 10 msgType), kept in
     * the desk's inbox (Helps); acked as RoomCreatePayload under cmdRoomCreate: 1 status, 3 server time, 4 server msgId,
     * 5 the client's clientMsgId.
     */
    private static void serviceMessage(IoSession session, long user, long seq, Body message) {
        Helps.received(String.valueOf(user), message.text(9));
        write(session, PacketFactory.cmdRoomCreate, seq, 200, new Body().put(1, 200).put(2, "ok")
                .put(3, System.currentTimeMillis() / 1000).put(4, msgIds.incrementAndGet()).put(5, message.number(7))
                .toByteArray(), key(session));
    }

    /**
     * A help desk agent's answer, pushed to the user while online as a PacketRecord under cmdRoomJoin: 1 code,
     * 3 the agent, 4 name, 5 head, 6 the desk, 7 msgId, 8 content, 9 msgType, 10 server time, 11 the service chat.
     */
    static boolean deskAnswer(long user, long desk, long agent, String name, String content, long chatId) {
        IoSession to = online.get(user);
        if (to == null || !to.isConnected()) {
            return false;
        }
        write(to, PacketFactory.cmdRoomJoin, nextSeq(), 200, new Body().put(1, 200).put(3, agent).put(4, name).put(5, 0)
                .put(6, desk).put(7, msgIds.incrementAndGet()).put(8, content).put(9, 1)
                .put(10, System.currentTimeMillis() / 1000).put(11, chatId).toByteArray(), key(to));
        return true;
    }

    /**
     * A friend request (ImProtocol.ChatEvent: 1 fromId, 2 fromName, 3 fromHead, 4 toId, 7 content). When the target
     * has "require approval to add me" (authority 8) on and didn't ask first, it becomes a type-102 notice to them,
     * answered by friendReply; otherwise the two become friends at once (type-101 notice to the target).
     */
    private static synchronized void friendRequest(IoSession session, long user, long seq, Body event) {
        long to = event.number(4);
        Store.Account target = Store.account(String.valueOf(to));
        if (target == null) {
            write(session, PacketFactory.cmdChatEvent, seq, 200, new Body().put(1, 404).put(2, "No such user").toByteArray(), key(session));
            return;
        }
        boolean askedFirst = requests.values().removeIf(r -> r[0] == to && r[1] == user);
        long msgId = msgIds.incrementAndGet();
        if (target.authorities.getOrDefault(8, 0) == 1 && !askedFirst && !target.friends.containsKey(String.valueOf(user))) {
            requests.put(msgId, new long[]{user, to});
            JsonObject text = new JsonObject();
            text.addProperty("text", event.text(7));
            notice(to, user, event.text(2), event.number(3), 102, msgId, text.toString());
        } else {
            Store.befriend(String.valueOf(user), String.valueOf(to));
            notice(to, user, event.text(2), event.number(3), 101, msgId, "{}");
        }
        write(session, PacketFactory.cmdChatEvent, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /**
     * The answer to a type-102 notice (ImProtocol.NoticeReply: 1 fromId, 2 fromName, 3 fromHead, 4 toId, 7 status 0
     * accept / 1 refuse, 8 the notice's msgId). Accepting makes them friends and tells the requester (type 101);
     * code 9 when the request is no longer open.
     */
    private static synchronized void friendReply(IoSession session, long user, long seq, Body reply) {
        long[] request = requests.get(reply.number(8));
        if (request == null || request[1] != user || request[0] != reply.number(4)) {
            write(session, PacketFactory.cmdNoticeSend, seq, 200, new Body().put(1, 9).put(2, "This request is no longer valid").toByteArray(), key(session));
            return;
        }
        requests.remove(reply.number(8));
        if (reply.number(7) == 0) {
            Store.befriend(String.valueOf(user), String.valueOf(request[0]));
            notice(request[0], user, reply.text(2), reply.number(3), 101, msgIds.incrementAndGet(), "{}");
        }
        write(session, PacketFactory.cmdNoticeSend, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /**
     * A read receipt (state 3) or recall (state 4) of a message in the chat with this friend or group. A read state goes
     * to the message's sender, a recall (the sender's own message only) to the chat's other side; pushed as
     * MessageStatePayload (cmdHeartbeat: 3 senderId, 4 msgId, 5 state, 6 opType) in a private chat and as
     * ReadStateAckPayload (cmdNoticeAck: 3 senderId, 4 msgId, 5 state) in a group, kept until acked.
     */
    private static synchronized void messageState(IoSession session, long user, long seq, int cmd, boolean group, long chat, int state, long msgId) {
        long[] m = messages.get(msgId);
        boolean inChat = m != null && (m[2] == 1) == group
                && (group ? m[1] == chat && groups.getOrDefault(chat, Collections.emptySet()).contains(user)
                : (m[0] == user && m[1] == chat) || (m[0] == chat && m[1] == user));
        boolean allowed = inChat && (state == 3 ? m[0] != user : state == 4 && m[0] == user);
        if (!allowed) {
            write(session, cmd, seq, 200, new Body().put(1, 404).put(2, "No such message").toByteArray(), key(session));
            return;
        }
        List<Long> receivers = new ArrayList<>();
        if (state == 3) {
            receivers.add(m[0]);
            if (group) {
                groupReads.computeIfAbsent(msgId, k -> new ConcurrentHashMap<>()).putIfAbsent(user, System.currentTimeMillis() / 1000);
            }
        } else if (group) {
            for (long member : groups.getOrDefault(chat, Collections.emptySet())) {
                if (member != user) {
                    receivers.add(member);
                }
            }
        } else {
            receivers.add(chat);
        }
        byte[] body = new Body().put(1, 200).put(3, user).put(4, msgId).put(5, state).put(6, group ? 2 : 1).toByteArray();
        for (long receiver : receivers) {
            Push p = new Push(group ? PacketFactory.cmdNoticeAck : PacketFactory.cmdHeartbeat, nextSeq(), msgId, body);
            pending(receiver).put(p.seq, p);
            IoSession to = online.get(receiver);
            if (to != null && to.isConnected()) {
                write(to, p.cmd, p.seq, 200, p.body, key(to));
            }
        }
        write(session, cmd, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /** Who read a group message and when (seconds), in reading order. */
    public static Map<Long, Long> groupReaders(long msgId) {
        return groupReads.getOrDefault(msgId, Collections.emptyMap());
    }

    /** Who received a group message (acked its push) and when (seconds). */
    public static Map<Long, Long> groupReceivers(long msgId) {
        return groupDeliveries.getOrDefault(msgId, Collections.emptyMap());
    }

    /** The sender and group of a group message, or null. */
    public static long[] groupMessage(long msgId) {
        long[] m = messages.get(msgId);
        return m == null || m[2] != 1 ? null : m;
    }

    /**
     * A presence change in a private chat (NoticeSetting: 1 userId, 2 targetId, 3 state 1 idle, 2 typing, 3 recording),
     * passed on to the target while online (InputStatePayload under cmdMessageRecall: 3 senderId, 4 inputType); not kept.
     */
    private static void presence(IoSession session, long user, long seq, Body notice) {
        IoSession to = online.get(notice.number(2));
        if (to != null && to.isConnected()) {
            write(to, PacketFactory.cmdMessageRecall, nextSeq(), 200,
                    new Body().put(1, 200).put(3, user).put(4, notice.number(3)).toByteArray(), key(to));
        }
        write(session, PacketFactory.cmdSetNotice, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /** A user's online state (CAverageUser: 3 data, JSON state "1" online / "0" offline, logintime when last seen, isFriend). */
    private static void roomQuery(IoSession session, long user, long seq, long other) {
        Store.Account account = Store.account(String.valueOf(other));
        if (account == null) {
            write(session, PacketFactory.cmdRoomQuery, seq, 200, new Body().put(1, 404).put(2, "No such user").toByteArray(), key(session));
            return;
        }
        IoSession at = online.get(other);
        JsonObject data = new JsonObject();
        data.addProperty("state", at != null && at.isConnected() ? "1" : "0");
        data.addProperty("logintime", String.valueOf(lastSeen.getOrDefault(other, 0L)));
        data.addProperty("isFriend", account.friends.containsKey(String.valueOf(user)) ? "1" : "0");
        write(session, PacketFactory.cmdRoomQuery, seq, 200, new Body().put(1, 200).put(2, "ok").put(3, data.toString()).toByteArray(), key(session));
    }

    /** Pushes a notice (WalletNoticePayload: 3 fromId, 4 fromNickName, 5 fromHeadImg, 6 toId, 7 msgId, 8 serverTime, 9 type, 10 msg), kept until acked. */
    private static void notice(long to, long from, String fromName, long fromHead, int type, long msgId, String msg) {
        byte[] body = new Body().put(1, 200).put(3, from).put(4, fromName).put(5, fromHead).put(6, to).put(7, msgId)
                .put(8, System.currentTimeMillis() / 1000).put(9, type).put(10, msg).toByteArray();
        Push p = new Push(PacketFactory.cmdTypingNotify, nextSeq(), msgId, body);
        pending(to).put(p.seq, p);
        IoSession session = online.get(to);
        if (session != null && session.isConnected()) {
            write(session, p.cmd, p.seq, 200, p.body, key(session));
        }
    }

    /** Pushes a moment notice (type 181, toType 0: PostNoticePayload; msg the app's PostNotificationMsgBean) from one user to another, kept until acked. */
    public static synchronized void momentNotice(String to, Store.Account from, Map<String, Object> msg) {
        long msgId = msgIds.incrementAndGet();
        byte[] body = new Body().put(1, 200).put(3, Long.parseLong(from.userId)).put(4, from.nickname).put(5, 0L)
                .put(6, Long.parseLong(to)).put(7, msgId).put(8, System.currentTimeMillis() / 1000).put(9, 181)
                .put(10, new Gson().toJson(msg)).put(11, 0L).put(12, 0L).put(13, from.image == null ? "" : from.image).toByteArray();
        Push p = new Push(PacketFactory.cmdTypingNotify, nextSeq(), msgId, body);
        pending(Long.parseLong(to)).put(p.seq, p);
        IoSession session = online.get(Long.parseLong(to));
        if (session != null && session.isConnected()) {
            write(session, p.cmd, p.seq, 200, p.body, key(session));
        }
    }

    /** Pushes a one-to-one message the server sends on a user's behalf (Calls' invites and call actions), kept until acked. */
    static synchronized void deliver(long from, String fromName, long to, int msgType, String content) {
        deliver(from, fromName, to, 0, msgType, content);
    }

    /** The same with the push's opType (1: a one-to-one chat message the conversation shows, as RedPacks' gift cards). */
    static synchronized void deliver(long from, String fromName, long to, int opType, int msgType, String content) {
        long msgId = msgIds.incrementAndGet();
        byte[] body = new Body().put(1, 200).put(3, from).put(4, fromName).put(5, 0L).put(6, to).put(7, (long) opType).put(8, msgId)
                .put(9, System.currentTimeMillis() / 1000).put(10, 0L).put(11, msgType).put(12, content).toByteArray();
        Push p = new Push(PacketFactory.cmdChatForward, nextSeq(), msgId, body);
        pending(to).put(p.seq, p);
        IoSession session = online.get(to);
        if (session != null && session.isConnected()) {
            write(session, p.cmd, p.seq, 200, p.body, key(session));
        }
    }

    /**
     * The receiver's ack of a push: its seq, and OnlineState.key (field 1) = the pushed msgId. A one-to-one message's
     * ack tells its sender it was delivered.
     */
    private static synchronized void acked(long user, long seq, long msgId) {
        Map<Long, Push> mine = pending(user);
        Push p = mine.get(seq);
        if (p != null && p.msgId == msgId) {
            mine.remove(seq);
            if (p.cmd == PacketFactory.cmdGroupForward) {
                groupDeliveries.computeIfAbsent(msgId, k -> new ConcurrentHashMap<>()).putIfAbsent(user, System.currentTimeMillis() / 1000);
            }
            long[] m = messages.get(msgId);
            if (p.cmd == PacketFactory.cmdChatForward && m != null && m[2] == 0 && m[1] == user) {
                // the receiver's device has the message: its sender is told it was delivered (MessageStatePayload, state 2)
                Push d = new Push(PacketFactory.cmdHeartbeat, nextSeq(), msgId,
                        new Body().put(1, 200).put(3, user).put(4, msgId).put(5, 2).put(6, 1).toByteArray());
                pending(m[0]).put(d.seq, d);
                IoSession to = online.get(m[0]);
                if (to != null && to.isConnected()) {
                    write(to, d.cmd, d.seq, 200, d.body, key(to));
                }
            }
        }
    }

    private static Map<Long, Push> pending(long user) {
        return unacked.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    /** Seqs are unsigned 32-bit on the wire and 0 marks an unencrypted frame, so they run 1..2^32-1. */
    private static long nextSeq() {
        return seqs.updateAndGet(s -> s >= 0xFFFFFFFFL ? 1 : s + 1);
    }

    private static byte[] key(IoSession session) {
        return ((String) session.getAttribute(TOKEN)).getBytes();
    }

    /** Frames as SendPacket does; a body given with a key is AES-encrypted with it (AesCryptor). */
    private static void write(IoSession session, int cmd, long seq, int status, byte[] body, byte[] key) {
        byte[] wire = body == null ? new byte[0] : key == null ? body : AesCryptor.getInstance().encrypt(body, key);
        byte[] frame = new byte[12 + wire.length];
        new PacketBuffer(frame).writeShort(frame.length).writeShort(cmd).writeInt(seq).writeByte((short) 1)
                .writeByte((short) 0).writeShort(status).writeBytes(wire);
        session.write(IoBuffer.wrap(frame));
    }

    private static final class Push {
        final int cmd;
        final long seq;
        final long msgId;
        final byte[] body;

        Push(int cmd, long seq, long msgId, byte[] body) {
            this.cmd = cmd;
            this.seq = seq;
            this.msgId = msgId;
            this.body = body;
        }
    }

    /**
     * GroupInvite: 5 groupId, 6 memberIds. The owner or an admin, or any member of a group that lets members add
     * (join verification off), adds the users; in a group the owner approves, a member's invitation becomes a type-108
     * notice to him.
     */
    private static void invite(IoSession session, long user, long seq, Body b) {
        Store.Group g = Store.groups.get(String.valueOf(b.number(5)));
        if (g == null || !g.members.contains(String.valueOf(user))) {
            write(session, PacketFactory.cmdGroupInvite, seq, 200, new Body().put(1, 404).put(2, "Not a member of this group").toByteArray(), key(session));
            return;
        }
        boolean adds = Groups.power(g, String.valueOf(user)) < 3 || g.auth != 1;
        List<String> waiting = new ArrayList<>();
        synchronized (Groups.class) {
            for (long id : b.numbers(6)) {
                String member = String.valueOf(id);
                if (Store.accounts.containsKey(member) && !g.members.contains(member)) {
                    if (adds) {
                        g.members.add(member);
                    } else {
                        waiting.add(member);
                    }
                }
            }
            Groups.imMembers(g);
        }
        for (String member : waiting) {
            joinNotice(g, Long.parseLong(member), Store.account(member).nickname, 108, user, "");
        }
        write(session, PacketFactory.cmdGroupInvite, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /**
     * A request to join a group from its QR code (FriendApply: 1 fromId, 2 fromName, 4 groupId, 5 note, 6 who shared
     * the code). A group anyone may join (auth 0) takes the user at once; otherwise its owner gets a type-106 notice.
     */
    private static void joinRequest(IoSession session, long user, long seq, Body apply) {
        Store.Group g = Store.groups.get(String.valueOf(apply.number(4)));
        if (g == null) {
            write(session, PacketFactory.cmdSendFriendApply, seq, 200, new Body().put(1, 404).put(2, "No such group").toByteArray(), key(session));
            return;
        }
        boolean added;
        synchronized (Groups.class) {
            added = g.auth == 0 && !g.members.contains(String.valueOf(user));
            if (added) {
                g.members.add(String.valueOf(user));
                Groups.imMembers(g);
            }
        }
        if (!added && !g.members.contains(String.valueOf(user))) {
            joinNotice(g, user, apply.text(2), 106, apply.number(6), apply.text(5));
        }
        write(session, PacketFactory.cmdSendFriendApply, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /** Tells the group's owner this user asks (106) or was invited (108) to join, by whom; kept open until answered. */
    private static synchronized void joinNotice(Store.Group g, long user, String name, int type, long by, String text) {
        long msgId = msgIds.incrementAndGet();
        joins.put(msgId, new long[]{user, Long.parseLong(g.gid)});
        Store.Account sharer = Store.account(String.valueOf(by));
        JsonObject msg = new JsonObject();
        msg.addProperty("groupId", g.gid);
        msg.addProperty("groupName", g.gName);
        msg.addProperty("shareUserId", String.valueOf(by));
        msg.addProperty("shareUserName", sharer == null ? "" : sharer.nickname);
        msg.addProperty("text", text);
        notice(Long.parseLong(g.members.get(0)), user, name, 0, type, msgId, msg.toString());
    }

    /** The owner's or an admin's answer to a join notice: allowing makes the user a member; code 9 once it is no longer open. */
    private static void joinReply(IoSession session, long user, long seq, int cmd, long member, long gid, int action, long msgId) {
        Store.Group g = Store.groups.get(String.valueOf(gid));
        long[] join = joins.get(msgId);
        if (g == null || join == null || join[0] != member || join[1] != gid || Groups.power(g, String.valueOf(user)) == 3
                || !g.members.contains(String.valueOf(user)) || joins.remove(msgId) == null) {
            write(session, cmd, seq, 200, new Body().put(1, 9).put(2, "This request is no longer valid").toByteArray(), key(session));
            return;
        }
        if (action == 0) {
            synchronized (Groups.class) {
                if (!g.members.contains(String.valueOf(member))) {
                    g.members.add(String.valueOf(member));
                    Groups.imMembers(g);
                }
            }
        }
        write(session, cmd, seq, 200, new Body().put(1, 200).put(2, "ok").toByteArray(), key(session));
    }

    /** A packet body in the project's protobuf wire format, read and written by field number. */
    private static final class Body extends WireMessage {
        static Body parse(byte[] data) throws InvalidProtocolBufferException {
            return read(new Body(), data);
        }

        static Body tryParse(byte[] data) {
            try {
                return parse(data);
            } catch (InvalidProtocolBufferException e) {
                return null;
            }
        }

        long number(int field) {
            return getLong(field);
        }

        String text(int field) {
            return getString(field);
        }

        List<Long> numbers(int field) {
            return getLongList(field);
        }

        Body put(int field, long value) {
            setField(field, value);
            return this;
        }

        Body put(int field, String value) {
            setField(field, ByteString.copyFromUtf8(value));
            return this;
        }
    }
}
