package com.belvelio.sasa.common.nio.proto.message;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Reads a sent ImProtocol.ChatMessage body back; seqId is its clientMsgId (field 6).
 */
public final class ChatSendRequest extends WireMessage {
    // 6 seqId

    public static ChatSendRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return read(new ChatSendRequest(), data);
    }

    public long getSeqId() {
        return getLong(6);
    }
}
