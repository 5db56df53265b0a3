package com.belvelio.sasa.common.nio.proto.message;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Reads a sent ImProtocol.ServiceMessage body back; seqId is its clientMsgId (field 7).
 */
public final class ExtendedSendRequest extends WireMessage {
    // 7 seqId

    public static ExtendedSendRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return read(new ExtendedSendRequest(), data);
    }

    public long getSeqId() {
        return getLong(7);
    }
}
