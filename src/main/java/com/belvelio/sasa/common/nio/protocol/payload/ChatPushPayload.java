package com.belvelio.sasa.common.nio.protocol.payload;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * Chat message of an offline or broadcast batch; same fields as proto.client.ChatPushPayload.
 */
public final class ChatPushPayload extends WireMessage {
    // 3 fromId, 4 fromNickname, 5 fromHeadImg, 6 toId, 7 opType, 8 msgId, 9 serverTime, 10 isTransmit, 11 msgType, 12 msg

    public long getFromId() {
        return getLong(3);
    }

    public long getToId() {
        return getLong(6);
    }

    public long getMsgId() {
        return getLong(8);
    }

    public long getServerTime() {
        return getLong(9);
    }

    public String getFromNickname() {
        return getString(4);
    }

    public int getFromHeadImg() {
        return getInt(5);
    }

    public int getOpType() {
        return getInt(7);
    }

    public int getIsTransmit() {
        return getInt(10);
    }

    public int getMsgType() {
        return getInt(11);
    }

    public String getMsg() {
        return getString(12);
    }

    public String getFromNickName() {
        return getString(4);
    }
}
