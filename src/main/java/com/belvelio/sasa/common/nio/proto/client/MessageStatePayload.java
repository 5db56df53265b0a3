package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * State of a sent message: 2 received, 3 read, 4 recalled; type is the message opType.
 */
public final class MessageStatePayload extends WireMessage {
    // 3 senderId, 4 msgId, 5 state, 6 type

    public static MessageStatePayload parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new MessageStatePayload(), data);
    }

    public long getSenderId() {
        return getLong(3);
    }

    public long getMsgId() {
        return getLong(4);
    }

    public int getState() {
        return getInt(5);
    }

    public int getType() {
        return getInt(6);
    }
}
