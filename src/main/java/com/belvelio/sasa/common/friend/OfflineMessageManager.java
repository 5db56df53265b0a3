package com.belvelio.sasa.common.friend;

import android.text.TextUtils;

import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.util.LogUtils;

import org.json.JSONObject;

/**
 * Offline messages in push mode (AppConfig.enablePush): instead of paging them over HTTP like
 * OfflineMessageSync, the client asks the server over the IM connection to push what is queued
 * (cmdHistoryLoad, no body). They arrive as ordinary chat, state and notice packets, which
 * TcpPacketDispatcher stores and acknowledges one by one.
 */
public class OfflineMessageManager extends BackgroundHandler {

    private static class InstanceHolder {
        private static final OfflineMessageManager instance = new OfflineMessageManager();
    }

    public static OfflineMessageManager initHandlers() {
        return InstanceHolder.instance;
    }

    public static OfflineMessageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Asks the server to push the queued messages. Before the TCP login completes the request is
     * dropped; the next login asks again.
     */
    public void registerHandlers() {
        LogUtils.logFormattedWithTag("offlineMessage", "push mode: request queued messages");
        PacketSender.send(new SendPacket(PacketFactory.cmdHistoryLoad));
    }

    /**
     * Notice 121: the user in the notice JSON ("userId", else the sender) is no longer a friend.
     * The stored friend status is cleared and the friend info fetched again, which updates the
     * bound views.
     */
    public void handleFriendRemoved(String msg, MyNotice notice) {
        String userId = null;
        try {
            userId = new JSONObject(msg).optString("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = notice.getFromId();
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        FriendDao.getInstance().resetFriendStatus(userId);
    }
}
