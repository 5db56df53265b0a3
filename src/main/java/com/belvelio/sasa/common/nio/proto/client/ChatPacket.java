package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Customer-service message pushed to the client; name and content are UTF-8 bytes.
 */
public final class ChatPacket extends WireMessage {
    // 1 code, 3 fromUserId, 4 nickname, 5 headImage, 6 targetId, 7 msgId, 8 msg, 9 msgType, 10 serverTime

    public static ChatPacket parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new ChatPacket(), data);
    }

    public int getMsgType() {
        return getInt(9);
    }

    public long getTargetId() {
        return getLong(6);
    }

    public ByteString getNickname() {
        return getBytes(4);
    }

    public int getHeadImage() {
        return getInt(5);
    }

    public long getFromUserId() {
        return getLong(3);
    }

    public long getMsgId() {
        return getLong(7);
    }

    public long getServerTime() {
        return getLong(10);
    }

    public ByteString getMsg() {
        return getBytes(8);
    }
}
