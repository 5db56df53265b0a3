/*
 * Takes decoded inbound TCP packets, runs each on a worker thread and routes it by uri to login,
 * chat, message-state, notice, wallet and unread-count handling. dispatch queues a task on a
 * thread pool built on first use, and the task calls processPacket on the shared instance.
 * processPacket decrypts the packet, drops it if the body reports a login problem, calls
 * handlePacket and then passes the response to PendingSendManager. Most branches write to the
 * local database through the DAO singletons, post results on LiveBus and answer the server with an
 * ack packet from PacketFactory, often only after the asynchronous save reports success. Send acks
 * flow through handleSendAck into updateSentMessage, which swaps the local id for the server id
 * and releases packets that PendingPacketManager was holding.
 */
package com.belvelio.sasa.common.nio.connection;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.LikeRecord;
import com.belvelio.sasa.common.bean.MessageState;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNoticeFilter;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.bean.video.VideoMsgJson;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.chat.MessageTypeGroups;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.GroupMemberDao;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.PostNoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.friend.BroadcastManager;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.friend.GroupCache;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.friend.OfflineMessageManager;
import com.belvelio.sasa.common.friend.OfflineMessageSync;
import com.belvelio.sasa.common.friend.PendingPacketManager;
import com.belvelio.sasa.common.friend.VideoPushHandler;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketParser;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.nio.proto.av.RegisterPayload;
import com.belvelio.sasa.common.nio.proto.client.ChatAckPayload;
import com.belvelio.sasa.common.nio.proto.client.ChatPacket;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.nio.proto.client.DraftSavePayload;
import com.belvelio.sasa.common.nio.proto.client.InputStatePayload;
import com.belvelio.sasa.common.nio.proto.client.MessageStatePayload;
import com.belvelio.sasa.common.nio.proto.client.OfflineOpItem;
import com.belvelio.sasa.common.nio.proto.client.PacketRecord;
import com.belvelio.sasa.common.nio.proto.client.ProtoMessage;
import com.belvelio.sasa.common.nio.proto.client.ProtoMessage2;
import com.belvelio.sasa.common.nio.proto.client.ReadStateAckPayload;
import com.belvelio.sasa.common.nio.proto.client.RoomCreatePayload;
import com.belvelio.sasa.common.nio.proto.client.WalletNoticePayload;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LikeUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.NetLogManager;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.time.DateParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class TcpPacketDispatcher {
    /**
     * Shared instance created on first use. Tasks queued by dispatch always do their work on this
     * object, whichever instance queued them.
     */
    private static TcpPacketDispatcher instance;

    /**
     * The method is synchronized, so only one caller at a time reaches the null checks, and a
     * single instance is created and stored.
     */
    public static synchronized TcpPacketDispatcher getInstance() {
        if (instance == null) {
            synchronized (TcpPacketDispatcher.class) {
                if (instance == null) {
                    instance = new TcpPacketDispatcher();
                }
            }
        }
        return instance;
    }


    /**
     * Pool sizes are taken from the processor count in the constructor and read once, when
     * getExecutor first builds the pool.
     */
    private int cpuCount;
    private int corePoolSize;
    private int maxPoolSize;
    private long keepAliveSeconds;


    public TcpPacketDispatcher() {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Example: on an 8-core device the pool keeps 8 core threads and may grow to 9. Threads
        // above the core count stop after being idle for 10 seconds.
        corePoolSize = cpuCount; //corePoolSize 可以跟cpu核数关联起来，更好的适应手机的计算资源
        maxPoolSize = corePoolSize + 1;
        keepAliveSeconds = 10;
    }

    /**
     * Built on the first call to getExecutor and reused for every later packet.
     */
    private ThreadPoolExecutor executor;

    private ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // Tasks wait in an unbounded LinkedBlockingDeque while the core threads are busy, so a
            // submission never fails for lack of space. Several packets can still run at the same
            // time on different threads, so their handlers may finish in any order.
            executor = new ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new ThreadFactory() {
                        // Counter owned by this factory, so threads are named tcp_receive_task#0,
                        // tcp_receive_task#1 and so on, in creation order.
                        private final AtomicInteger counter = new AtomicInteger();

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "tcp_receive_task#" + counter.getAndIncrement());
                        }
                    }
            );
        }
        return executor;
    }

    /**
     * Called by the network layer and returns at once. All decoding, database work and acks happen
     * on a pool thread, so the handlers below must cope with running at the same time as one
     * another.
     */
    public void dispatch(final IoSession session, final Object message) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Goes through getInstance rather than this, so the shared instance always does
                // the work.
                TcpPacketDispatcher.getInstance().processPacket(session, message);
            }
        });
    }

    /**
     * Only ReceivePacket messages are handled; any other object is ignored without a log.
     * nioMonitorLog builds one summary line per packet, and NioLogger records it on every exit
     * path below.
     */
    private void processPacket(IoSession session, Object message) {
        if (message instanceof ReceivePacket) {
            ReceivePacket receivePacket = (ReceivePacket) message;
            // The request id is read before decryption because it decides whether decryption runs
            // at all.
            long req_id = receivePacket.getReqId();
            StringBuilder nioMonitorLog = new StringBuilder();
            nioMonitorLog.append(receivePacket.toString());
            boolean decrypt_result;
            // The debug log at the end also treats request id zero as a heartbeat. Such packets
            // skip decryption and count as decrypted successfully.
            if (req_id == 0) {//req_id为0的包无需解密
                decrypt_result = true;
            } else {
                decrypt_result = receivePacket.decryptBody();
            }
            nioMonitorLog.append(",解码结果：" + decrypt_result);
            // A packet that fails to decrypt is dropped before its body is parsed. No handler runs
            // and PendingSendManager gets no response for it.
            if (!decrypt_result) {
                LogUtils.logFormattedWithTag("Tcp", "解密失败" + StringUtils2.uriToName(receivePacket.getUri()));
                NioLogger.log(nioMonitorLog.append(",当前包不处理。").toString());
                return;
            }

            // r stays null when the body does not parse, and that null is still passed to
            // PendingSendManager.handleResponse below.
            BaseResp r = null;
            if (receivePacket.parseBody() != null) {
                r = new BaseResp(receivePacket.parseBody().getCode(), receivePacket.parseBody().getMsg(), receivePacket);
                // Error codes 1 and 11 send the app to the login screen through LiveBus and stop
                // here, so neither the handler nor the pending-send response processing runs for
                // this packet.
                if (r.isError(1) || r.isError(11)) {//用户登录状态有问题，当前包不能处理
                    LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN, true);
                    LogUtils.logWithTag("Tcp", "用户登录状态有问题:" + r.getCode());
                    NioLogger.log(nioMonitorLog.append(",用户登录状态有问题，当前包不处理。").toString());
                    return;
                }
            }
            // handleResponse runs only if handlePacket returns without throwing. The boolean that
            // handlePacket returns is not used here. Any exception from a branch, including
            // unchecked ones from JSON parsing or null results, is only logged, and the packet is
            // not retried here.
            try {
                handlePacket(receivePacket);
                PendingSendManager.getInstance().handleResponse(r);
                nioMonitorLog.append(",当前包业务处理完成。");
                NioLogger.log(nioMonitorLog.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logFormattedWithTag("Tcp", "【消息处理异常】cmd " + StringUtils2.uriToName(receivePacket.getUri()) + "：req " + receivePacket.getReqId() + " ---- " + e.getMessage());
                NioLogger.log(nioMonitorLog.append(",当前包业务处理异常。异常信息：").append(e.getMessage()).toString());
                Log.i("mzh", "【消息处理异常】cmd " + StringUtils2.uriToName(receivePacket.getUri()) + "：req " + receivePacket.getReqId() + " ---- " + e.getMessage());
            }

            // Debug builds log a heartbeat marker for request id zero. For other packets they log
            // the uri name plus the parsed code and message, calling parseBody again to get them.
            if (BaseApplication.isDebugMode()) {
                if (req_id == 0) {
                    LogUtils.logWithTag("Tcp", "【心跳】<<<----");
                } else {
                    StringBuffer buf = new StringBuffer();
                    buf.append("【收到消息】");

                    buf.append("Uri=" + StringUtils2.uriToName(receivePacket.getUri()));
                    buf.append("\n");
                    ProtoMessage2 respBody = receivePacket.parseBody();
                    if (respBody != null) {
                        buf.append("Body{state:" + respBody.getCode() + ", msg:" + respBody.getMsg() + "}");
                    }
                    LogUtils.logWithTag("Tcp", buf.toString());
                }
            }
        }
    }


    /**
     * Routes one decrypted packet by comparing its uri with the command constants in order; the
     * first match wins. Returns false for null, the handshake ack, the reconnect reply and
     * unmatched uris, and true for every other handled uri. Exceptions propagate to processPacket.
     */
    public boolean handlePacket(ReceivePacket packet) throws Exception {
        if (packet == null) {
            return false;
        }
        //心跳包
        if (packet.getUri() == PacketFactory.cmdHandshakeAck) {
            // A handshake ack only records the time of the last heartbeat and clears the
            // quick-check flag in HeartbeatMonitor. Nothing is saved or acknowledged.
            KeyboardHeightCache.getInstance().setLastHeartbeat(System.currentTimeMillis());
            HeartbeatMonitor.getInstance().setQuickCheck(false);
            return false;
        }
        //登录包
        else if (packet.getUri() == PacketFactory.cmdReconnect) {
            // The reconnect reply is parsed again as a ProtoMessage2 from the raw bytes, and its
            // code decides everything that follows.
            ProtoMessage2 loginResp = ProtoMessage2.parse(packet.getByteArray());
            int code = loginResp.getCode();
            // Codes 200, 10 and 16 count as a successful login; every other code, including the
            // negative ones logged below, counts as failure. Example: code 16 sets the net-log
            // result to 2, while code -3 sets it to 1 and logs its own step text.
            boolean isOk = (code == 200 || code == 10 || code == 16);
            NetLogManager.getNetLog().setConnectIMResult(isOk ? 2 : 1);
            NetLogManager.endTcpLog();
            // Each negative code gets its own step text. Every other code, whether it succeeded or
            // not, logs the isOk result.
            switch (code) {
                case -1:
                    NetLogManager.logTcpStep("登录包------【写入网卡失败】");
                    break;
                case -2:
                    NetLogManager.logTcpStep("登录包------【无网络】");
                    break;
                case -3:
                    NetLogManager.logTcpStep("登录包------【超时】");
                    break;
                default:
                    NetLogManager.logTcpStep("登录包------响应结果【" + isOk + "】");
                    break;
            }

            // On failure the session is closed and a new connection attempt starts. None of the
            // success state below is touched, so GlobalFlags and the tcp state keep their previous
            // values.
            if (!isOk) {

                //登录失败
                TcpSessionHandler.getInstance().close();
                //重新连接
                ConnectionManager.getInstance().tryConnect();
                return false;
            }
            // The extra string of the body serves as a trace id. VideoPushHandler records it only
            // when it is non-empty, but it is always logged.
            String trade = packet.parseBody().getExtra();
            if (!TextUtils.isEmpty(trade)) {
                VideoPushHandler.getInstance().trackState("ClProto.LoginResp LoginResp isOk =" + isOk + " code = " + code, trade);
            }
            LogUtils.logFormattedWithTag("traceId", "-------LoginResp------" + trade);


            //登录成功
            GlobalFlags.enabled = true;
            //重置控制变量
            ConnectionManager.getInstance().setTcpState(3);
            // The tcp state becomes 3 and the connecting flag clears before any sync or resend
            // starts below.
            ConnectManager.getInstance().setConnecting(false);
            NioLogger.log("tcp登录成功，tcp连接过程状态改为false.");
            HeartbeatMonitor.getInstance().setQuickCheck(false);

            // The server clock is stored first; then offline messages and broadcasts are requested
            // for the new session.
            TimeUtil.setServerTime(loginResp.getServerTime());
            OfflineMessageSync.getInstance().syncOnLogin();
            BroadcastManager.getInstance().requestBroadcasts();

            // Packets cached while disconnected are drained and resent in list order, and only
            // after a successful login. AppState hears that login is complete last.
            List<SendPacket> packets = ResendQueue.drainCachedPackets();
            for (int i = 0; i < packets.size(); i++) {
                PacketSender.send(packets.get(i));
            }
            AppState.onLoginComplete();
            return false;
        } else if (packet.getUri() == PacketFactory.cmdChatRecall || packet.getUri() == PacketFactory.cmdGroupRecall) {
            // Recall acks for single and group chats reuse the send-ack path. The ack's fields are
            // passed in order to handleSendAck, which replaces a zero last argument with a
            // sequence id derived from the request id.
            ChatAckPayload ack = ChatAckPayload.parse(packet.getByteArray());
            handleSendAck(
                    packet.getReqId(),
                    ack.getStatus(),
                    ack.getLocalSeq(),
                    ack.getMsgId(),
                    ack.getServerTime()
            );
            return true;
        } else if (packet.getUri() == PacketFactory.cmdRoomCreate) {
            // Room-create replies take the same send-ack route, so the local message matched by
            // client id is marked as sent or failed.
            RoomCreatePayload respPacket = RoomCreatePayload.parse(packet.getByteArray());
            handleSendAck(
                    packet.getReqId(),
                    respPacket.getStatus(),
                    respPacket.getLocalSeq(),
                    respPacket.getMsgId(),
                    respPacket.getServerTime()
            );
            return true;
        } else if (packet.getUri() == PacketFactory.cmdMediaUpload) {
            // A ChatPacket with an empty UTF-8 body is ignored and not acknowledged. Otherwise the
            // message is saved asynchronously, and onChatMessageSaved notifies and acks only when
            // the insert succeeds.
            ChatPacket chatPacket = ChatPacket.parse(packet.getByteArray());
            if (chatPacket.getMsg() != null && !TextUtils.isEmpty(chatPacket.getMsg().toStringUtf8())) {
                MyMessage msg = ChatMessageFactory.fromChatPacket(chatPacket);
                MessageDao.getInstance().insertMessageAsync(msg, (SaveCallback) success -> {
                    if (success) {
                        onChatMessageSaved(msg, packet, success);
                    }
                });
            }
            return true;

        } else if (packet.getUri() == PacketFactory.cmdChatForward || packet.getUri() == PacketFactory.cmdGroupForward) {
            //收到推送
            ChatPushPayload pushPacket = ChatPushPayload.parse(packet.getByteArray());
            // isForward is true only for single-chat forwards. It is passed to
            // AppState.handleChatMessage and again to the online-state ack.
            boolean isForward = (packet.getUri() == PacketFactory.cmdChatForward);
            MyMessage receivedMsg = ChatMessageFactory.fromChatMessagePacket(pushPacket);

            // Duplicate messages, and messages that AppState handles itself, return early: nothing
            // is saved and this method sends no ack.
            if (AppState.isDuplicate(receivedMsg)) {
                return true;
            }
            boolean handled = AppState.handleChatMessage(receivedMsg, packet, isForward);
            if (handled) {
                return true;
            }
            // The checks below run in order. Type 290 goes to the log-upload listener, type 195 to
            // the invite handler, and RTC types to VideoPushHandler; RTC subtypes stop there. RTC
            // types that are not subtypes go on to the save below.
            if (receivedMsg.getMsgType() == 290) {
                LiveBus.getInstance().post("video_upload_all_log_action", receivedMsg);
                return true;
            }
            if (receivedMsg.getMsgType() == 195) {
                VideoPushHandler.getInstance().handleInviteMessage(receivedMsg, packet);
                return true;
            }
            if (MessageTypes.isRtcType(receivedMsg.getMsgType())) {
                VideoPushHandler.getInstance().handleRecvMsgReq(pushPacket);
                VideoPushHandler.getInstance().handleNioMessage(receivedMsg, packet);
            }
            if (MessageTypes.isRtcSubtype(receivedMsg.getMsgType())) {
                //音视频子类型到此处理完毕
                return true;
            }
            // Type 190 fills in the call fields from its JSON body. A null body makes Gson return
            // null, so the next line throws and processPacket logs the error. A body listing more
            // than one invited member is skipped.
            if (receivedMsg.getMsgType() == 190) {
                VideoMsgJson videoMsgJson = new Gson().fromJson(receivedMsg.getMsg(), VideoMsgJson.class);
                receivedMsg.setVideo(videoMsgJson.getIsVideo());
                receivedMsg.setsId(videoMsgJson.getRoomSid());
                receivedMsg.setAvAduioState(0);
                if ((videoMsgJson.getInviteMembers() != null && videoMsgJson.getInviteMembers().size() > 1)) {
                    // 如果是多人群组调用就不接收了
                    return true;
                }
                LogUtils.logFormattedWithTag("Room.Listener-> onConnectFailure", CallManager.getInstance().getCallSessionId() + "====dddd=======" + videoMsgJson.getRoomSid());
                // Skipped when the room matches the current call session id in CallManager and
                // ringing is off. An empty session id never matches.
                if ((!TextUtils.isEmpty(CallManager.getInstance().getCallSessionId()) && videoMsgJson.getRoomSid().equalsIgnoreCase(CallManager.getInstance().getCallSessionId())) && !CallManager.getInstance().isRingEnabled()) {
                    // 如果是当前通话RoomID推送过来的消息就不用放入聊天界面了
                    return true;
                }

                // Also skipped when the room matches the in-progress room and that call is already
                // answered.
                if ((!TextUtils.isEmpty(CallManager.getInstance().getProgressRoom()) && videoMsgJson.getRoomSid().equalsIgnoreCase(CallManager.getInstance().getProgressRoom())) && CallManager.getInstance().isCallAnswered()) {
                    // 如果是当前通话RoomID推送过来的消息就不用放入聊天界面了
                    return true;
                }
                // Sets the answered flag that the previous check reads, so a later push naming the
                // in-progress room is skipped while the flag stays set.
                CallManager.getInstance().setCallAnswered(true);
            }

            // The online-state ack is sent only after the insert succeeds, so a failed save leaves
            // the push unacknowledged.
            MessageDao.getInstance().insertMessageAsync(receivedMsg, new SaveCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        PushUtil.notifyMessage(receivedMsg);
                        LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, receivedMsg);
                        PacketSender.send(PacketFactory.onlineStatePacket(packet.getReqId(), receivedMsg.getMsgId(), isForward));
                    }
                }
            });
            return true;
        } else if (packet.getUri() == PacketFactory.cmdRoomJoin) {
            // Room-join records are converted with false as the second argument and then saved.
            // The customer-service bookkeeping and the ack happen in onCustomerMessageSaved, and
            // only on success.
            PacketRecord record = PacketRecord.parse(packet.getByteArray());
            MyMessage message = ChatMessageFactory.fromPacketRecord(record, false);


            MessageDao.getInstance().insertMessageAsync(message, (SaveCallback) success -> {
                if (success) {
                    onCustomerMessageSaved(message, packet, success);
                }
            });
            return true;
        } else if (packet.getUri() == PacketFactory.cmdMessageRecall) {
            //接收输入的状态
            InputStatePayload inputStatePayload = InputStatePayload.parse(packet.getByteArray());
            // Input types 1 to 3 map, in that order, to the OVER, INPUT_TEXT and INPUT_AUDIO keys,
            // and any other type posts nothing. The sender id is posted as a string, and this uri
            // gets no ack.
            String inputState = null;
            switch (inputStatePayload.getInputType()) {
                case 1:
                    inputState = LiveBusKey.CHAT_RECEIVE_INPUT_STATE_OVER;
                    break;
                case 2:
                    inputState = LiveBusKey.CHAT_RECEIVE_INPUT_STATE_INPUT_TEXT;
                    break;
                case 3:
                    inputState = LiveBusKey.CHAT_RECEIVE_INPUT_STATE_INPUT_AUDIO;
                    break;
            }
            if (inputState != null) {
                LiveBus.getInstance().post(inputState, inputStatePayload.getSenderId() + "");
            }
            return true;
        } else if (packet.getUri() == PacketFactory.cmdHeartbeat || packet.getUri() == PacketFactory.cmdNoticeAck) {
            //消息接收状态
            MessageStatePayload msgStateHb = null;
            String senderId = "";
            String msgId = "";
            int msgState = 0;//0表示默认值
            int msgOpType = 0; //当前消息的类型
            int cmd = 0;
            // Heartbeat-uri packets are acked with cmdPing and carry an operation type. Notice
            // acks are acked with cmdNoticeList and leave the operation type at 0.
            if (packet.getUri() == PacketFactory.cmdHeartbeat) {
                cmd = PacketFactory.cmdPing;
                msgStateHb = MessageStatePayload.parse(packet.getByteArray());
                senderId = msgStateHb.getSenderId() + "";
                msgId = msgStateHb.getMsgId() + "";
                msgState = msgStateHb.getState();
                msgOpType = msgStateHb.getType();
            } else if (packet.getUri() == PacketFactory.cmdNoticeAck) {
                cmd = PacketFactory.cmdNoticeList;
                ReadStateAckPayload readStatePacketHb = ReadStateAckPayload.parse(packet.getByteArray());
                senderId = readStatePacketHb.getSenderId() + "";
                msgId = readStatePacketHb.getMsgId() + "";
                msgState = readStatePacketHb.getState();
            }
            boolean onlyDeal = false;
            if (msgState == 3 || msgState == 2) {//接收和已读的包直接更新消息的接收状态
                // The values are copied into effectively final locals because the lambdas capture
                // them. States 2 and 3 are acknowledged by notifyMessageState after the database
                // update, and state 4 by notifyMessageRecall after the recall.
                int finalMsgState = msgState;
                int finalMsgOpType = msgOpType;
                String finalMsgId = msgId;
                int finalCmd = cmd;
                MessageDao.getInstance().updateMessageReadState(msgId, msgState, msgOpType, success -> notifyMessageState(finalMsgState, finalMsgOpType, finalMsgId, packet, finalCmd, success));
                onlyDeal = true;
            } else if (msgState == 4) {
                String finalMsgId1 = msgId;
                int finalCmd1 = cmd;
                MessageDao.getInstance().recallMessage(msgId, (UpdateOrDeleteCallback) success -> notifyMessageRecall(finalMsgId1, packet, finalCmd1, success));
                onlyDeal = true;
            }
            // Any other state, including the default 0, is acknowledged at once without touching
            // the database.
            if (!onlyDeal) {
                //发送接收。。。。
                PacketSender.send(PacketFactory.deviceBindPacket(packet.getReqId(), msgId, cmd));
            }
            return true;
        } else if (packet.getUri() == PacketFactory.cmdContactsFetch) {
            //客服系统状态消息
            ProtoMessage chatProto = ProtoMessage.parse(packet.getByteArray());
            // Handles states the same way as the branch above, with three differences: acks use
            // roomSettingClearPacket without a command, the operation type is always 0, and the
            // callbacks ack only when a row changed. Otherwise they park the packet in
            // PendingPacketManager.
            int chatState = chatProto.getStatus();
            String msgId = chatProto.getMsgId() + "";
            Log.i("mzh", "收到客服系统状态消息，消息id:" + msgId);
            boolean onlyDeal = false;
            if (chatState == 3 || chatState == 2) {//接收和已读的包直接更新消息的接收状态
                int finalChatState = chatState;
                MessageDao.getInstance().updateMessageReadState(msgId, chatState, 0, rowsAffected -> notifyMessageStatus(finalChatState, msgId, packet, rowsAffected));
                onlyDeal = true;
            } else if (chatState == 4) {
                String finalMsgId2 = msgId;
                MessageDao.getInstance().recallMessage(msgId, (UpdateOrDeleteCallback) rowsAffected -> notifyRecallResult(finalMsgId2, packet, rowsAffected));
                onlyDeal = true;
            }
            if (!onlyDeal) {
                //发送接收。
                PacketSender.send(PacketFactory.roomSettingClearPacket(packet.getReqId(), msgId));
            }
            return true;
        } else if (packet.getUri() == PacketFactory.cmdBlacklistClear) {
            //撤销某点赞
            OfflineOpItem cancelLikeNotice = OfflineOpItem.parse(packet.getByteArray());
            // The like id combines the message id with the time value from the payload. Matching
            // LikeRecord rows are deleted synchronously on this pool thread before
            // updateLikeNumber is called with the like type. This uri gets no ack.
            String msgId2 = cancelLikeNotice.getMsgId() + "";
            long fromUid = cancelLikeNotice.getTime();
            LitePal.deleteAll(LikeRecord.class, "likeId=?", LikeUtils.buildLikeId(msgId2, fromUid + ""));
            MyMessage updateMessage = MessageDao.getInstance().updateLikeNumber(msgId2, cancelLikeNotice.getLikeType());
            // A result from updateLikeNumber is posted as an updated chat item only when it is not
            // null.
            if (updateMessage != null) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_UPDATE, updateMessage);
            }
            return true;

        } else if (packet.getUri() == PacketFactory.cmdTypingNotify) {
            //收到通知消息
            WalletNoticePayload noticePacket = WalletNoticePayload.parse(packet.getByteArray());

            // Call-type notices become a PostNotice with extra routing fields, and all others a
            // plain MyNotice. The shared fields below are copied into both, with numeric ids
            // stored as strings.
            MyNotice notice;
            if (MessageTypeGroups.isCallType(noticePacket.getType())) {
                notice = new PostNotice();
                // The op type comes from the JSON field spelled opTpye. If the body is not a JSON
                // object or lacks that field, this line throws, and the packet ends in the catch
                // in processPacket with no ack.
                int op = new Gson().fromJson(noticePacket.getMsg(), JsonObject.class).get("opTpye").getAsInt();
                ((PostNotice) notice).setFromType(noticePacket.getFromType());
                ((PostNotice) notice).setToType(noticePacket.getToType());
                ((PostNotice) notice).setFromHeadStr(noticePacket.getFromHeadStr());
                ((PostNotice) notice).setOpType(op);
                ((PostNotice) notice).setToAst(noticePacket.getToAst());
                ((PostNotice) notice).setFromActiveType(noticePacket.getFromActiveType());
                ((PostNotice) notice).setToActiveType(noticePacket.getToActiveType());
            } else {
                notice = new MyNotice();
            }
            notice.setFromId(noticePacket.getFromId() + "");
            notice.setFromNickName(noticePacket.getFromNickName());
            // Concatenating with an empty string stores a null head image as the text null.
            notice.setFromHeadImg(noticePacket.getFromHeadImg() + "");
            notice.setToId(noticePacket.getToId() + "");
            notice.setServerTime(noticePacket.getServerTime() + "");
            notice.setMsgId(noticePacket.getMsgId() + "");
            notice.setType(noticePacket.getType());
            notice.setMsg(noticePacket.getMsg());
            // isAnyType notices are saved and then acked in onNoticeSaved. Call-type notices go to
            // handlePostNotice. All remaining notices are acked immediately and then dispatched by
            // type.
            if (MessageTypeGroups.isAnyType(notice.getType())) {
                MyNotice finalNotice = notice;
                NoticeDao.getInstance().saveNotice(notice, success -> onNoticeSaved(packet, finalNotice, success));
            } else {

                if (MessageTypeGroups.isCallType(notice.getType())) {
                    // 朋友圈和公共号的最新朋友圈
                    if (notice.getType() == 183) {
                        // Always true here, because every call-type notice is created as a
                        // PostNotice above.
                        if (notice instanceof PostNotice) {
                            if (((PostNotice) notice).getToType() == 0) {
                                int myMomentCount = PostPrefs.getInstance().getNewMomentCount();
                                myMomentCount += 1;
                                PostPrefs.getInstance().setNewMomentCount(myMomentCount);
                                LiveBus.getInstance().post("POST_NEW_MOMENT", myMomentCount);
                            } else {
                                int momentCount = PostPrefs.getInstance().getPublicAccountMomentCount();
                                momentCount += 1;
                                PostPrefs.getInstance().setPublicAccountMomentCount(momentCount);
                                LiveBus.getInstance().post("POST_NEW_MOMENT", momentCount);
                            }
                        }

                        // The read cursor is the millisecond value that DateParser derives from
                        // the notice's msgId.
                        PacketSender.send(PacketFactory.readCursorPacket(packet.getReqId(), DateParser.parseMillis(notice.getMsgId())));
                    }
                    //任何post相关的通知消息
                    handlePostNotice(packet, notice);
                } else {

                    // Non-call notices are acknowledged before the type switch runs, so a failure
                    // inside a case does not hold back the ack.
                    PacketSender.send(PacketFactory.readCursorPacket(packet.getReqId(), DateParser.parseMillis(notice.getMsgId())));
                    switch (noticePacket.getType()) {
                        case 115:
                        case 116:
                            String json;

                            json = notice.getMsg();
                            // Each JSON-based case catches its own parse errors, so a malformed
                            // body only skips that case's work.
                            try {
                                JSONObject group = new JSONObject(json);
                                String groupId = group.optString("groupId");
                                if (!TextUtils.isEmpty(groupId)) {
                                    // Type 115 deletes the group locally and type 116 restores it.
                                    // Both post the type and the group id as a string array, then
                                    // refetch the group to broadcast fresh info.
                                    if (noticePacket.getType() == 115) {
                                        GroupDao.getInstance().deleteGroup(groupId);
                                    } else {
                                        GroupDao.getInstance().restoreGroup(groupId);
                                    }
                                    LiveBus.getInstance().post(LiveBusKey.CHAT_NOTICE_GROUP_REMOVE_RESULT, new String[]{noticePacket.getType() + "", groupId});

                                    //更新群信息
                                    GroupCache.getInstance().fetchGroup(groupId, groupBean -> broadcastGroupChanged(groupBean));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 105:
                            json = notice.getMsg();
                            Log.i("mzh", "收到群昵称修改：" + json);
                            //群聊信息更改
                            try {
                                // Type 105 reads the group id from gid and refetches the group.
                                // saveGroupInfo then updates the cache, the recent-chat row and
                                // the listeners.
                                String groupId = new JSONObject(json).optString("gid");
                                //更新群信息
                                if (!TextUtils.isEmpty(groupId)) {
                                    GroupCache.getInstance().fetchGroup(groupId, groupBean -> saveGroupInfo(groupBean));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 101:
                        case 103:
                        case 107:
                            // Types 101, 103 and 107 refetch the sender's friend record and
                            // broadcast it.
                            FriendInfoManager.getInstance().requestFriendById(notice.getFromId(), friend -> broadcastFriendChanged(friend));
                            break;
                        case 121:
                            String msg = notice.getMsg();
                            // Type 121 passes the raw body and the notice to OfflineMessageManager
                            // for friend removal.
                            OfflineMessageManager.getInstance().handleFriendRemoved(msg, notice);
                            break;
                        case 130:
                            LiveBus.getInstance().post(LiveBusKey.CHAT_NOTICE_WALLET_ING, notice);
                            break;
                        case 131:
                            LiveBus.getInstance().post(LiveBusKey.CHAT_NOTICE_WALLET_RESULT, notice);
                            break;
                        case 104:
                            //群成员昵称变化
                            String groupMemInfo = notice.getMsg();
                            Log.i("mzh", "收到群用户昵称修改：" + groupMemInfo);
                            try {
                                // Type 104 renames a member in the member table and in the sender
                                // names of that group's stored messages, then posts a change flag.
                                // optString reads a missing field as an empty string.
                                JSONObject obj = new JSONObject(groupMemInfo);
                                String gid = obj.optString("gid");
                                String userId = obj.optString("userId");
                                String newName = obj.optString("name");
                                GroupMemberDao.getInstance().updateMemberInfo(gid, userId, newName, "");
                                MessageDao.getInstance().updateFromUserName(gid, userId, newName);
                                LiveBus.getInstance().post(LiveBusKey.UPDATE_GROUP_MEMBER_INFO_CHANGE, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 142:
                            // Types 142 and 143 update stored wallet messages. The boolean that
                            // saveWalletNotice returns is not used.
                            saveWalletNotice(packet.getReqId(), noticePacket, notice);
                            break;
                        case 143:
                            updateWalletNotice(packet.getReqId(), noticePacket, notice);
                            break;
                        case 141:
                            LiveBus.getInstance().post(LiveBusKey.CHAT_NOTICE_WALLET_BALANCE_RESULT, notice);
                            break;
                        case 190:
                            //扫码跳转中
                            LiveBus.getInstance().post(PayEvents.noticeScanCodeProcess, notice);
                            break;
                        case 191:
                            //扫码结果
                            LiveBus.getInstance().post(PayEvents.noticeScanCodeResult, notice);
                            break;
                        case 186:
                            LiveBus.getInstance().post("watch_sub_pay_result", notice);
                            break;
                        // Type 144 shows the payment either as a system notification or as a
                        // screen, depending on whether the app is in the background.
                        case 144:
                            //支付通知
                            showPaymentNotice(notice);
                            break;
                        default:
                            break;
                    }
                }
            }
            return true;
        } else if (packet.getUri() == PacketFactory.cmdDraftSave) {
            // Types 2 and 3 each add one to their own module's unread count. Every type triggers
            // the change notification and an ack that carries the draft id.
            DraftSavePayload draftSavePayload = DraftSavePayload.parse(packet.getByteArray());
            int type = draftSavePayload.getType();
            if (type == 2) {
                int unReadCount = ModuleUnReadCountManager.getInstance().getWatchUnReadCount();
                ModuleUnReadCountManager.getInstance().setWatchUnReadCount(unReadCount + 1);
            } else if (type == 3) {
                int unReadCount = ModuleUnReadCountManager.getInstance().getPodCastUnReadCount();
                ModuleUnReadCountManager.getInstance().setPodCastUnReadCount(unReadCount + 1);
            }
            ModuleUnReadCountManager.getInstance().notifyUnReadCountChanged();
            PacketSender.send(PacketFactory.roomSettingClearPacket(packet.getReqId(), draftSavePayload.getDraftId() + ""));
            return true;
        } else if (packet.getUri() == PacketFactory.cmdFriendsSearch) {
            // Only asks ModuleUnReadCountManager to resync its counts; no ack is sent.
            ModuleUnReadCountManager.getInstance().requestUnReadCountSync();
            return true;
        } else if (packet.getUri() == PacketFactory.cmdUnsubscribe) {
            // Posts the push-logout signal for the listeners to act on; no ack is sent.
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_FROM_PUSH_LOGOUT, true);
            return true;
        } else if (packet.getUri() == PacketParser.CMD_LOGIN_REPLY) {
            // Parsing and handling of this reply are left entirely to PacketParser.
            PacketParser.parseLoginReply(packet);
            return true;
        } else if (packet.getUri() == PacketParser.CMD_REGISTER_ACK) {
            // After AppState records the register ack, a request packet is sent back with the
            // original request id and the seq from the payload.
            RegisterPayload registerPayload = PacketParser.parseAckReply(packet);
            long seq = registerPayload.getSeq();
            String msgId = registerPayload.getDeviceId();
            AppState.onRegisterAck(registerPayload);
            PacketSender.send(PacketParser.buildRequestPacket(packet.getReqId(), seq));
            return true;
        } else if (packet.getUri() == PacketParser.CMD_AV_REGISTER_MSG) {
            // Only logged; nothing is stored or acknowledged.
            RegisterPayload registerPayload = PacketParser.parseAckReply(packet);
            long seq = registerPayload.getSeq();
            String msgId = registerPayload.getDeviceId();
            LogUtils.logFormattedWithTag("AvRegisterMsg", msgId + "------3255454--------come--------receivePacket---------" + seq);
            return true;
        } else if (packet.getUri() == PacketParser.CMD_AV_REGISTER_MSG) {
            RegisterPayload registerPayload = PacketParser.parseAckReply(packet);
            long seq = registerPayload.getSeq();
            String msgId = registerPayload.getDeviceId();
            LogUtils.logFormattedWithTag("AvRegisterMsg", msgId + "------3255454--------come--------receivePacket---------" + seq);
            return true;
        }
        // Unknown uris fall through with false and get no ack.
        return false;
    }

    /**
     * Runs in the save callback. On success it notifies, adds the item to the chat list listeners
     * and acks with roomSettingPacket, using the saved message's id.
     */
    private static void onChatMessageSaved(MyMessage receivedMsg, ReceivePacket packet, boolean success) {
        if (success) {
            PushUtil.notifyMessage(receivedMsg);
            LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, receivedMsg);
            PacketSender.send(PacketFactory.roomSettingPacket(packet.getReqId(), receivedMsg.getMsgId()));
        }
    }

    /**
     * Status 3 for a target marks a customer-service conversation as active. The apportion event
     * is posted only for the first message after the status held another value. The receive time
     * is refreshed for every message.
     */
    private static void onCustomerMessageSaved(MyMessage message, ReceivePacket packet, boolean success) {
        if (success) {
            PushUtil.notifyMessage(message);
            if (CustomerServiceStatusManager.getInstance().getCurStatus(message.getTargetId()) != 3) {
                LiveBus.getInstance().post(LiveBusKey.CUSTOMER_SERVICE_APPORTION, false);
                //记录当前正在会话中
                CustomerServiceStatusManager.getInstance().setCurStatus(message.getTargetId(), 3);
            }
            //保存最近收到消息的时间戳
            CustomerServiceStatusManager.getInstance().setLastRecvMsgTime(message.getTargetId(), System.currentTimeMillis());
            LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, message);
            PacketSender.send(PacketFactory.roomSettingPacket(packet.getReqId(), message.getMsgId()));
        }
    }

    /**
     * Ignores the row count passed as success. State 3 posts a read MessageState, and any other
     * state posts a receive MessageState with state 2. The ack is always sent, with the command
     * the caller chose.
     */
    private static void notifyMessageState(int finalMsgState, int finalMsgOpType, String finalMsgId, ReceivePacket packet, int cmd, int success) {
        if (finalMsgState == 3) {//已读
            MessageState state = new MessageState(3, finalMsgOpType, finalMsgId);
            LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_READ, state);
        } else {//默认接收
            MessageState state = new MessageState(2, finalMsgOpType, finalMsgId);
            LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECEIVE, state);
        }
        PacketSender.send(PacketFactory.deviceBindPacket(packet.getReqId(), finalMsgId, cmd));
    }

    /**
     * A recall that changed no rows is not acked. Instead the packet is parked in
     * PendingPacketManager under the message id; updateSentMessage later calls handleAck with the
     * server id of each newly confirmed message.
     */
    private static void notifyRecallResult(String finalMsgId1, ReceivePacket packet, int success) {
        if (success > 0) {//更新成功
            LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECALL, finalMsgId1);
            PacketSender.send(PacketFactory.roomSettingClearPacket(packet.getReqId(), finalMsgId1));
        } else {
            PendingPacketManager.getInstance().addPending(finalMsgId1, packet);
        }
    }

    /**
     * Posts only the message id string, whereas notifyMessageState posts a MessageState. It acks
     * only when at least one row changed, and otherwise parks the packet the same way as
     * notifyRecallResult.
     */
    private static void notifyMessageStatus(int finalChatState, String finalMsgId, ReceivePacket packet, int success) {
        if (success > 0) {
            if (finalChatState == 3) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_READ, finalMsgId);
            } else {
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECEIVE, finalMsgId);
            }
            PacketSender.send(PacketFactory.roomSettingClearPacket(packet.getReqId(), finalMsgId));
        } else {
            PendingPacketManager.getInstance().addPending(finalMsgId, packet);
        }
        Log.i("mzh", "rowsAffected:" + success + "-----msgState:" + finalChatState + "======msgId:" + finalMsgId);
    }

    /**
     * Posts the recall and sends the ack regardless of how many rows the recall changed.
     */
    private static void notifyMessageRecall(String finalMsgId2, ReceivePacket packet, int finalCmd2, int success) {
        LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECALL, finalMsgId2);
        PacketSender.send(PacketFactory.deviceBindPacket(packet.getReqId(), finalMsgId2, finalCmd2));
    }

    /**
     * Acks only after the notice is stored. Merged types also refresh the sender's friend record
     * and write a recent-chat entry with true. Group types write one with false, so a type that is
     * in both groups gets both writes.
     */
    private static void onNoticeSaved(ReceivePacket packet, MyNotice finalNotice, boolean success) {
        if (success) {
            PacketSender.send(PacketFactory.readCursorPacket(packet.getReqId(), DateParser.parseMillis(finalNotice.getMsgId())));
            if (MessageTypeGroups.isMergedType(finalNotice.getType())) {
                FriendInfoManager.getInstance().requestFriendById(finalNotice.getFromId(), friend -> broadcastFriendChanged2(friend));
                RecentChatDao.getInstance().saveNotice(finalNotice, true);
            }
            if (MessageTypeGroups.isGroupType(finalNotice.getType())) {
                RecentChatDao.getInstance().saveNotice(finalNotice, false);
            }
        }
    }

    /**
     * Posts the same key as broadcastFriendChanged; it is used from the notice-saved path.
     */
    private static void broadcastFriendChanged2(Friend friend) {
        LiveBus.getInstance().post(LiveBusKey.CHAT_FRIEND_INFO_CHANGED, friend);
    }

    private static void broadcastFriendChanged(Friend friend) {
        LiveBus.getInstance().post(LiveBusKey.CHAT_FRIEND_INFO_CHANGED, friend);
    }

    /**
     * Runs after GroupCache has fetched the group. It updates the cache and the recent-chat row
     * before posting the change to listeners.
     */
    private static void saveGroupInfo(GroupBean groupBean) {
        GroupCache.getInstance().updateGroup(groupBean);
        RecentChatDao.getInstance().saveGroup(groupBean);
        LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED, groupBean);
    }

    private static void broadcastGroupChanged(GroupBean groupBean) {
        LiveBus.getInstance().post(LiveBusKey.CHAT_GROUP_INFO_CHANGED, groupBean);
    }

    /**
     * The cast holds because only the call-type branch calls this, and that branch always builds a
     * PostNotice. Notices that PostNoticeFilter rejects are acked and dropped without being saved.
     */
    private void handlePostNotice(ReceivePacket packet, MyNotice notice) {
        PostNotice postNotice = (PostNotice) notice;
        if (!PostNoticeFilter.isValidNotice(postNotice)) {
            PacketSender.send(PacketFactory.readCursorPacket(packet.getReqId(), DateParser.parseMillis(notice.getMsgId())));
            return;
        }
        PostNoticeDao.getInstance().saveNotice(postNotice, success -> onPostNoticeSaved(postNotice, packet, notice, success));
    }

    /**
     * toType 0 counts toward the moment unread count in ModuleUnReadCountManager, which also
     * notifies its listeners. Other values count toward the public-account notification count in
     * PostPrefs. Example: a count of 4 becomes 5, and 5 is posted as post_new_notice. The ack
     * follows only a successful save.
     */
    private static void onPostNoticeSaved(PostNotice postNotice, ReceivePacket packet, MyNotice notice, boolean success) {
        if (success) {
            if (postNotice.getToType() == 0) {
                int postCount = ModuleUnReadCountManager.getInstance().getMomentUnReadCount();
                postCount += 1;
                ModuleUnReadCountManager.getInstance().setMomentUnReadCount(postCount);
                ModuleUnReadCountManager.getInstance().notifyUnReadCountChanged();
                LiveBus.getInstance().post("post_new_notice", postCount);
            } else {
                int notificationCount = PostPrefs.getInstance().getPublicAccountNotificationCount();
                notificationCount += 1;
                PostPrefs.getInstance().setPublicAccountNotificationCount(notificationCount);
                LiveBus.getInstance().post("post_new_notice", notificationCount);
            }
            PacketSender.send(PacketFactory.readCursorPacket(packet.getReqId(), DateParser.parseMillis(notice.getMsgId())));
        }
    }

    /**
     * The msgId in the notice body names the stored transfer message, whose content is replaced by
     * the whole body JSON. Returns true whenever updateTransferMessage returns without throwing.
     */
    public boolean saveWalletNotice(long reqId, WalletNoticePayload noticePacket, MyNotice notice) {
        boolean success = false;
        JSONObject object = notice.getJSONObject();
        String msgId = object.optString("msgId");
        MessageDao.getInstance().updateTransferMessage(msgId, object.toString());
        success = true;
        return success;
    }

    /**
     * Replaces the stored gift-card content named by the msgId in the body, then saves an
     * incoming-funds tip for the returned message. A null return would throw in
     * notifyIncomingMessage and end in the catch in processPacket.
     */
    private void updateWalletNotice(long reqId, WalletNoticePayload noticePacket, MyNotice notice) {
        JSONObject object = notice.getJSONObject();
        String msgId = object.optString("msgId");
        //更新通知
        MyMessage message = MessageDao.getInstance().updateEGiftCard(msgId, object.toString());
        notifyIncomingMessage(message);
    }


    /**
     * 保存一条本地入账提示消息
     */
    private void notifyIncomingMessage(MyMessage message) {
        // The tip text is the message's target name followed by the localized incoming-message
        // string.
        MessageDao.getInstance().saveGiftCardMessage(message,
                message.getTargetName() + StringUtils2.getString(R.string.wallet_txt_incoming_message_tip));
    }

    /**
     * A blank or missing payNo does nothing. In the background, PushUtil gets the title, the body
     * text, the current seconds cast to int, 9 and the payment data. In the foreground, the
     * payment screen opens directly.
     */
    private void showPaymentNotice(MyNotice notice) {
        JSONObject object = notice.getJSONObject();
        String parId = object.optString("payNo");

        if (StringUtils2.isNotBlank(parId)) {
            PaySDKData data = new PaySDKData();
            data.setPaymentId(parId);
            if (MediaUtil.isAppInBackground()) {
                PushUtil.showNotification(object.optString("title") + "", notice.getMsg() + "", (int) TimeUtil.currentSeconds(), 9, data);
            } else {
                RouteNavigator.toPrePartyCall(data);
            }

        }
    }


    /**
     * A clientId of zero is replaced by the sequence id that PendingSendManager derives from the
     * request id; any non-zero value is used as given.
     */
    public void handleSendAck(long reqId, int status, int serverTime, long msgId, long clientId) {
        long finalClientId = (clientId == 0) ? PendingSendManager.getInstance().parseSeqId(reqId) : clientId;
        updateSentMessage(status, serverTime, msgId, finalClientId);
    }


    /**
     * Looks up stored messages by client id and updates only the first match; a null or empty
     * result does nothing. Code 200 marks the message as sent, codes 7 and 21 set state 103, and
     * every other code sets 102.
     */
    private void updateSentMessage(int code, int serverTime, long msgId, long clientId) {
        MessageDao.getInstance().findMessagesByClientId(clientId + "", new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> allAsync) {
                if (allAsync != null && allAsync.size() > 0) {
                    // The local id is kept so it can move into clientMsgId once the server id
                    // replaces msgId.
                    MyMessage message = allAsync.get(0);
                    String tempId = message.getMsgId();
                    //设置发送成功
                    if (code == 200) {//消息发送成功
                        // Example: an ack with code 200 and msgId 42 stores state 101, read flag
                        // 1, the server time and msgId "42", and keeps the old local id as
                        // clientMsgId.
                        message.setMsgState(101);
                        message.setMsgRead(1);
                        message.setServerTime(serverTime + "");
                        message.setMsgId(msgId + "");
                        message.setClientMsgId(tempId);
                        MessageDao.getInstance().saveOrUpdateMessageAsync(message, new SaveCallback() {
                            @Override
                            public void onFinish(boolean success) {
                                Log.i("mzh", "updateMsgSuccess:" + msgId + "----success:" + success);
                                if (success) {
                                    // Only messages with op type 8 update the customer-service
                                    // last-send time. Every successful save then releases packets
                                    // that PendingPacketManager holds for the server id, before
                                    // listeners hear of the update.
                                    if (message.getOpType() == 8) {
                                        //设置最近一次发消息的时间
                                        CustomerServiceStatusManager.getInstance().setLastSendMsgTime(message.getTargetId(), System.currentTimeMillis());
                                    }
                                    //处理撤回消息问题。
                                    PendingPacketManager.getInstance().handleAck(String.valueOf(msgId));
                                    LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, message);
                                }
                            }
                        });
                    } else {
                        //消息发送失败
                        if (code == 7 || code == 21) {
                            message.setMsgState(103);
                        } else {
                            message.setMsgState(102); // 消息发送错误
                        }
                        // Failures are saved too, and listeners get the plain update key rather
                        // than the success key.
                        MessageDao.getInstance().saveOrUpdateMessageAsync(message, new SaveCallback() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success) {
                                    LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, message);
                                }
                            }
                        });
                    }
                }
            }

        });
    }
}
