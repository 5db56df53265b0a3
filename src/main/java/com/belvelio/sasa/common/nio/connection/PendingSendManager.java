/*
 * Tracks request packets awaiting a server reply, keyed by request id. A packet leaves the map
 * either through handleResponse when a reply carrying its id arrives, or through failPacket on a
 * ten-second timeout, no network at add time, or a queue clear. failPacket caches chat and
 * extended-message packets in ResendQueue, notifies the packet's observer, and speeds up heartbeat
 * checks for non-login packets. It then builds a failure ack for TcpPacketDispatcher, or for a
 * login packet blocks the current IP and reports a failed connect. A java.util.Timer started in
 * the constructor runs checkTimeouts every AppConfig.connectRetryMs milliseconds.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.IpBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.nio.proto.message.ChatSendAck;
import com.belvelio.sasa.common.nio.proto.message.ChatSendRequest;
import com.belvelio.sasa.common.nio.proto.message.ExtendedSendAck;
import com.belvelio.sasa.common.nio.proto.message.ExtendedSendRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.google.protobuf.ByteString;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发送队列管理器
 * 维护待发送队列
 */

public class PendingSendManager {
    /**
     * Concurrent map because the timer thread iterates it while other threads add and remove
     * entries; its iterators tolerate removals made during the loop, including those done by
     * failPacket.
     */
    private final ConcurrentHashMap<Long, SendPacket> sentPackets = new ConcurrentHashMap<>();
    private Timer timer; // 定义定时器
    private TimerTask timeoutTask; // 定义定时任务
    private volatile static PendingSendManager instance;

    public static PendingSendManager getInstance() {
        if (instance == null) {
            synchronized (PendingSendManager.class) {
                if (instance == null) {
                    instance = new PendingSendManager();
                }
            }
        }
        return instance;
    }

    private PendingSendManager() {
        startTimer();
    }

    /**
     * Existing timer and task objects are reused, and a TimerTask can be scheduled only once, so
     * stopTimer must null both before this runs again.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timeoutTask == null) {
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    checkTimeouts();
                }
            };
        }
        timer.scheduleAtFixedRate(timeoutTask, AppConfig.connectRetryMs, AppConfig.connectRetryMs);
    }

    public void stopTimer() {
        try {
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查所有包的超时时间
     */
    private void checkTimeouts() {
        for (Map.Entry<Long, SendPacket> entry : sentPackets.entrySet()) {
            long reqId = entry.getKey();
            SendPacket packet = entry.getValue();
            // Both values are in seconds. For example, created at 100 and checked at 112 gives 12,
            // and the packet fails once this exceeds the ten-second ack timeout.
            long timeout = TimeUtil.currentSeconds() - packet.getCreateTime();
            if (timeout > 10) {
                // The entry is read again because a reply on another thread may have removed it
                // since the iteration step; failPacket then finds nothing and returns.
                SendPacket sendPacket = sentPackets.get(reqId);
                if (sendPacket != null) {
                    LogUtils.logFormattedWithTag("Tcp", "10秒超时：" + StringUtils2.formatUri(sendPacket.getUri()));
                } else {
                    LogUtils.logFormattedWithTag("Tcp", "10秒超时,sendPacketMap.get(reqId) is null ===>" + reqId);
                }
                NioLogger.log("已发送数据包10秒内没有收到ACK，认为超时。" + packet.toString());
                // Code -3 marks a timeout or queue clear, while addSendPacket uses -2 for no
                // network.
                BaseResp baseResp = new BaseResp(-3, StringUtils2.getString(R.string.common_txt_empty_network_not_good));
                LogUtils.logWithTag("Tcp", "模拟发送包超时的情况" + packet.getCreateTime() + "----" + packet.getFailTime() + "----" + StringUtils2.formatUri(packet.getUri()));
                failPacket(reqId, baseResp);
            }
        }
    }

    /**
     * 清空SendQueue队列
     */
    public void clearPendingQueue() {
        NioLogger.log("开始清空待发送列表，所有待发送列表的消息全部移动到发送失败队列中");
        // Stopping the timer keeps checkTimeouts from failing the same packets alongside this
        // loop; startTimer then builds a fresh timer and task.
        stopTimer();
        for (Map.Entry<Long, SendPacket> entry : sentPackets.entrySet()) {
            SendPacket packet = entry.getValue();
            long reqId = entry.getKey();
            BaseResp baseResp = new BaseResp(-3, StringUtils2.getString(R.string.common_txt_empty_network_not_good));
            LogUtils.logWithTag("Tcp", "模拟发送包超时的情况" + packet.getCreateTime() + "----" + packet.getFailTime() + "----" + StringUtils2.formatUri(packet.getUri()));
            failPacket(reqId, baseResp);
        }
        startTimer();
        NioLogger.log("待发送列表清空完成。");
    }

    /**
     * 移除发送成功的数据包
     *
     * @param reqId 请求ID
     */
    private void removeSentPacket(long reqId) {
        if (this.sentPackets != null && sentPackets.size() > 0) {
            this.sentPackets.remove(reqId);
        }

    }

    public void addSendPacket(SendPacket packet) {
        // Packets with uri 0, request id 0, or one of the listed commands are never tracked, so
        // they get no timeout, no resend caching and no failure callback.
        if (packet == null || packet.getUri() == 0L) {
            return;
        }
        // 以下协议不加入发送队列
        if (packet.getReqId() != 0
                && packet.getUri() != PacketFactory.cmdKeepAlive
                && packet.getUri() != PacketFactory.cmdSetOnline
                && packet.getUri() != PacketFactory.cmdPing
                && packet.getUri() != PacketFactory.cmdSetReadCursor
                && packet.getUri() != PacketFactory.cmdSetOffline
                && packet.getUri() != PacketFactory.cmdNoticeList
                && packet.getUri() != PacketFactory.cmdMessageRead
                && packet.getUri() != PacketFactory.cmdRoomSetting
                && packet.getUri() != PacketFactory.cmdMediaUpload
                && packet.getUri() != PacketFactory.cmdRoomSettingClear) {
            long reqId = packet.getReqId();
            // Creation time is in seconds to match checkTimeouts; ResendQueue overwrites it again
            // when caching.
            packet.setCreateTime(TimeUtil.currentSeconds());
            this.sentPackets.put(reqId, packet); //加入发送队列，等待回包处理
            // The packet is stored first because failPacket only acts on packets it finds in the
            // map.
            if (!NetworkUtils2.isNetworkAvailable()) {
                failPacket(reqId, new BaseResp(-2, StringUtils2.getString(R.string.common_txt_empty_network_not_good)));
            }
        }
    }

    /**
     * 处理发包数据返回结果
     */
    public SendPacket handleResponse(BaseResp resp) {
        // Returns the tracked packet after its observer has seen the server reply, or null when
        // the id is unknown, for example because a timeout already failed and removed it.
        if (resp == null || resp.getReceivePacket() == null) {
            return null;
        }
        long reqId = resp.getReceivePacket().getReqId();
        SendPacket sendPacket = sentPackets.get(reqId);
        //在这里回调，业务层处理
        if (sendPacket != null && sendPacket.getObserver() != null) {
            sendPacket.getObserver().onChanged(resp);
        }
        removeSentPacket(reqId);
        return sendPacket;
    }

    /**
     * 发送消息发回ack超时或者发送失败
     */
    public void failPacket(long reqId, BaseResp resp) {
        // removeSentPacket runs last because parseSeqId looks the packet up in the map; removing
        // it earlier would make every seqId zero.
        LogUtils.logFormattedWithTag("TcpMsg", "postLocalErrorResp");
        if (resp == null) {
            return;
        }
        SendPacket sendPacket = sentPackets.get(reqId);   //发送队列中找到这个消息
        if (sendPacket == null) {
            return;
        }
        // 缓存到补发队列
        ResendQueue.getInstance();
        ResendQueue.cachePacket(sendPacket);
        //在这里回调，业务层处理
        if (sendPacket != null && sendPacket.getObserver() != null) {
            sendPacket.getObserver().onChanged(resp);
        }
        // 发包返回超时或者失败，检查心跳，加大频率
        if (sendPacket.getUri() != PacketFactory.cmdLoginTcp) {
            NioLogger.log("加快心跳。。。" + sendPacket.toString());
            HeartbeatMonitor.getInstance().setQuickCheck(true);
        }
        try {
            if (sendPacket.getUri() == PacketFactory.cmdChatSend || sendPacket.getUri() == PacketFactory.cmdGroupSend) {
                //会话发送消息失败
                long seqId = parseSeqId(reqId);
                ChatSendAck.Builder chatAckBuilder = ChatSendAck.newBuilder();
                chatAckBuilder.setCode(resp.getCode());
                chatAckBuilder.setMsg(resp.getMsg());
                chatAckBuilder.setSeqId(seqId);
                chatAckBuilder.setMsgSeqId(seqId);
                ChatSendAck chatAck = chatAckBuilder.build();
                // The seqId is narrowed to int for handleSendAck, so values above
                // Integer.MAX_VALUE wrap.
                TcpPacketDispatcher.getInstance().handleSendAck(reqId, chatAck.getCode(), (int) chatAck.getSeqId(), chatAck.getMsgId(), chatAck.getMsgSeqId());
            } else if (sendPacket.getUri() == PacketFactory.cmdMessageExtended) {
                //扩展消息发送消息失败
                long seqId = parseSeqId(reqId);
                ExtendedSendAck.Builder extendedAckBuilder = ExtendedSendAck.newBuilder();
                extendedAckBuilder.setCode(resp.getCode());
                // The extended ack's msg field is bytes, so the text is encoded as UTF-8.
                extendedAckBuilder.setMsg(ByteString.copyFromUtf8(resp.getMsg()));
                extendedAckBuilder.setSeqId(seqId);
                extendedAckBuilder.setMsgSeqId(seqId);
                ExtendedSendAck extendedAck = extendedAckBuilder.build();
                TcpPacketDispatcher.getInstance().handleSendAck(reqId, extendedAck.getCode(), (int) extendedAck.getSeqId(), extendedAck.getMsgId(), extendedAck.getMsgSeqId());
            } else if (sendPacket.getUri() == PacketFactory.cmdLoginTcp) {
                String ip = ConnectManager.getInstance().getCurrentIp();
                NioLogger.log("tcp包登录超时。。。");
                // The IP is blocked before the failure is reported; onConnectResult(false, ...)
                // disconnects and then posts the result to the connect thread.
                LbsRequester.blockIp(ip);
                // 登录超时，按连接失败处理
                TcpConnectDispatcher.getInstance().onConnectResult(false, new IpBean(ip));
            }
        } catch (Exception e) {
            // Exceptions are only printed so the packet is still removed below.
            e.printStackTrace();
        }
        removeSentPacket(reqId);
    }

    /**
     * Decrypts the stored body with AesCryptor, using the user's TCP token bytes as the key,
     * parses the matching request protobuf, and returns its seqId. It returns 0 for an untracked
     * id, any other command, or any exception during decryption or parsing.
     */
    public long parseSeqId(long reqId) {
        // 会话发送消息失败 解析 seqId
        SendPacket sendPacket = sentPackets.get(reqId);
        if (sendPacket == null) {
            return 0;
        }
        try {
            long seqId = 0;
            // 单聊/群发送消息失败
            if (sendPacket.getUri() == PacketFactory.cmdChatSend || sendPacket.getUri() == PacketFactory.cmdGroupSend) {
                ChatSendRequest chatMsg = ChatSendRequest.parseFrom(AesCryptor.getInstance().decrypt(sendPacket.getBodyPacketBytes(), UserCookies.getUserInfo().getTcpToken().getBytes()));
                seqId = chatMsg.getSeqId();
            } else if (sendPacket.getUri() == PacketFactory.cmdMessageExtended) {
                ExtendedSendRequest extendMsg = ExtendedSendRequest.parseFrom(AesCryptor.getInstance().decrypt(sendPacket.getBodyPacketBytes(), UserCookies.getUserInfo().getTcpToken().getBytes()));
                seqId = extendMsg.getSeqId();
            }
            return seqId;
        } catch (Exception e) {
            return 0;
        }
    }
}
