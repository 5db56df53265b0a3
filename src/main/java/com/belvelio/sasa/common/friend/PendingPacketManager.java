/*
 * Holds received packets, keyed by message id, until handleAck processes them. handleAck removes
 * the packet and parses it as a ProtoMessage. Statuses 2 and 3 update the read state in
 * MessageDao, and status 4 recalls the message; after the database callback, a LiveBus event is
 * posted and a roomSettingClearPacket carrying the packet's reqId is sent. Any other status sends
 * that packet straight away.
 */
package com.belvelio.sasa.common.friend;

import android.text.TextUtils;
import android.util.Log;

import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.proto.client.ProtoMessage;

import java.util.HashMap;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * App端消息ack确认状态类
 */
public class PendingPacketManager {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PendingPacketManager instance;
    /**
     * A second packet with the same message id replaces the first.
     */
    private HashMap<String, ReceivePacket> pendingPackets;

    public static PendingPacketManager getInstance() {
        if (instance == null) {
            synchronized(DialogQueue.class) {
                if (instance == null) {
                    instance = new PendingPacketManager();
                }
            }
        }
        return instance;
    }

    private PendingPacketManager() {
        pendingPackets = new HashMap<>();
    }

    /**
     * 添加消息的确认状态(App端)
     * @param msgId 消息id
     * @param packet ReceivePacket实例
     */
    public void addPending(String msgId, ReceivePacket packet) {
        // Empty or null ids are ignored.
        if (!TextUtils.isEmpty(msgId)) {
            pendingPackets.put(msgId, packet);
        }
    }

    /**
     * 收到消息回执后的确认状态处理
     */
    public void handleAck(String msgId) {
        // Removing first means a repeated ack for the same id returns here, so each packet is
        // handled once.
        ReceivePacket receivePacket = pendingPackets.remove(msgId);
        if (receivePacket == null) return;

        try {
            ProtoMessage message = ProtoMessage.parse(receivePacket.getByteArray());
            int msgState = message.getStatus();
            // The id used for the database update and the reply comes from the parsed packet, not
            // from the map key.
            String msgId_ = "" + message.getMsgId();
            boolean removed = false;
            if (msgState == 3 || msgState == 2) {
                removed = true;
                // For status 3 or 2 the reply packet is sent only from the update callback, after
                // rows change.
                MessageDao.getInstance().updateMessageReadState(msgId_, msgState, 0, rowsAffected -> onMessageUpdated(msgState, msgId_, receivePacket, rowsAffected));
            } else if (msgState == 4) {
                removed = true;
                MessageDao.getInstance().recallMessage(msgId_, (UpdateOrDeleteCallback) rowsAffected -> onRecallUpdated(msgId_, receivePacket, rowsAffected));
            }

            // 其他状态直接发送回执
            if(!removed){
                PacketSender.send(PacketFactory.roomSettingClearPacket(receivePacket.getReqId(), msgId_));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onMessageUpdated(int msgState, String msgId_, ReceivePacket receivePacket, int rowsAffected) {
        // When no row changed, no event or reply is sent and only the log runs. Status 3 posts the
        // READ event, and status 2 posts the RECEIVE event.
        if (rowsAffected > 0) {
            if (msgState == 3) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_READ, msgId_);
            } else {
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECEIVE, msgId_);
            }
            PacketSender.send(PacketFactory.roomSettingClearPacket(receivePacket.getReqId(), msgId_));
        }
        Log.i("zhangsan","pending rowsAffected:"+rowsAffected+"-----msgState:"+msgState+"======msgId:"+msgId_);
    }

    /**
     * Unlike a state update, a recall posts its event and sends the reply whatever rowsAffected
     * is.
     */
    private static void onRecallUpdated(String msgId_, ReceivePacket receivePacket, int rowsAffected) {
        LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECALL, msgId_);
        PacketSender.send(PacketFactory.roomSettingClearPacket(receivePacket.getReqId(), msgId_));
    }

}
