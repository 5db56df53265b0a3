package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Ack of a customer-service (extended) send; status is the reply code (200 = sent).
 * TcpPacketDispatcher.handleSendAck reads localSeq as the server time and serverTime as the
 * client message id (0: looked up from the request id).
 */
public final class RoomCreatePayload extends WireMessage {
    // 1 status, 3 localSeq, 4 msgId, 5 serverTime

    public static RoomCreatePayload parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new RoomCreatePayload(), data);
    }

    public int getStatus() {
        return getInt(1);
    }

    public int getLocalSeq() {
        return getInt(3);
    }

    public long getMsgId() {
        return getLong(4);
    }

    public long getServerTime() {
        return getLong(5);
    }
}
