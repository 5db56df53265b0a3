/*
 * Same field layout and getters as DeliveredReceiptPayload; only the class name differs.
 */
package com.belvelio.sasa.common.nio.protocol.payload;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * Read receipt of a message.
 */
public final class ReadReceiptPayload extends WireMessage {
    // 3 fromId, 4 toId, 5 msgId, 6 msgState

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
}
