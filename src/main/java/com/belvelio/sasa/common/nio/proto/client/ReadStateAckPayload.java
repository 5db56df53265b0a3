/*
 * parse decodes into a new instance on each call; the sender and message ids are longs in fields 3
 * and 4, and the state is an int in field 5.
 */
package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * State of a sent message: 2 received, 3 read, 4 recalled.
 */
public final class ReadStateAckPayload extends WireMessage {
    // 3 senderId, 4 msgId, 5 state

    public static ReadStateAckPayload parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new ReadStateAckPayload(), data);
    }

    public long getSenderId() {
        return getLong(3);
    }

    public long getMsgId() {
        return getLong(4);
    }

    /**
     * The client MessageStatePayload has these same fields plus a type in field 6.
     */
    public int getState() {
        return getInt(5);
    }
}
