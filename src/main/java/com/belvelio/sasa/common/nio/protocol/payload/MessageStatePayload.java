package com.belvelio.sasa.common.nio.protocol.payload;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * State change of a message (2 delivered, 3 read) and its time in seconds.
 */
public final class MessageStatePayload extends WireMessage {
    // 3 fromId, 4 toId, 5 msgId, 6 msgState, 7 time

    public long getFromId() {
        return getLong(3);
    }

    public long getToId() {
        return getLong(4);
    }

    public long getMsgId() {
        return getLong(5);
    }

    public int getMsgState() {
        return getInt(6);
    }

    public int getTime() {
        return getInt(7);
    }
}
