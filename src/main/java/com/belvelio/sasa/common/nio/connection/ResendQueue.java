/*
 * Holds chat, group and extended-message packets that failed to send, keyed by client message id,
 * so a later failure of the same message replaces the earlier entry. drainCachedPackets empties
 * the cache: packets older than AppConfig.previewSize seconds are dropped, and the rest are
 * renumbered and returned for resending. All state is static, so the instance from getInstance
 * carries nothing.
 */
package com.belvelio.sasa.common.nio.connection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.nio.packet.SequenceGenerator;
import com.belvelio.sasa.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tcp Pending Data Queue
 */

public class ResendQueue {
    private static ConcurrentHashMap<String, SendPacket> packetsByMsgId = new ConcurrentHashMap<>();
    private static ResendQueue instance;

    public static synchronized ResendQueue getInstance() {
        if (instance == null)
            synchronized (ResendQueue.class) {
                if (instance == null) {
                    instance = new ResendQueue();
                }
            }
        return instance;
    }

    public static void cachePacket(SendPacket packet) {
        // 仅缓存以下协议数据包：
        // 单聊发送协议、群聊发送协议、扩展消息协议
        if(packet.getUri() == PacketFactory.cmdChatSend || packet.getUri() == PacketFactory.cmdGroupSend || packet.getUri() == PacketFactory.cmdMessageExtended){
            // 设置创建时间 用作过期检查
            packet.setCreateTime(TimeUtil.currentSeconds());
            packetsByMsgId.put(packet.getClientMsgId(), packet);
        }
    }

    public static List<SendPacket> drainCachedPackets() {
        List<SendPacket> rets = new ArrayList<>();
        long nowTime = TimeUtil.currentSeconds();
        for (Map.Entry<String, SendPacket> entry : packetsByMsgId.entrySet()) {
            SendPacket packet = entry.getValue();
            // 发送的消息创建时间与当前时间差如果超过过期时间则不进行补发处理
            if ((nowTime - packet.getCreateTime()) > AppConfig.previewSize) {
                // 直接移除，不加入任务列表（不发送）
                packetsByMsgId.remove(entry.getKey(), packet);
                continue;
            }
            // 补发数据包之前重新分配包id
            packet.updateSeq(SequenceGenerator.nextSeq());
            rets.add(packet);
            packetsByMsgId.remove(entry.getKey(), packet);
        }
        return rets;
    }

}
