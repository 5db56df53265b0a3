/*
 * parse decodes into a new instance on each call; the message id is a long in field 3 and the
 * status is an int in field 4.
 */
package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * State of a customer-service message: 2 received, 3 read, 4 recalled.
 */
public final class ProtoMessage extends WireMessage {
    // 3 msgId, 4 status

    public static ProtoMessage parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new ProtoMessage(), data);
    }

    public long getMsgId() {
        return getLong(3);
    }

    /**
     * Passed through raw, with no range check.
     */
    public int getStatus() {
        return getInt(4);
    }
}
