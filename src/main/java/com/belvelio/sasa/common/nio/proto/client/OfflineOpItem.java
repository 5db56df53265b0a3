package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * A like taken back: the message, the user whose like it was (time) and the like type.
 */
public final class OfflineOpItem extends WireMessage {
    // 3 msgId, 4 time, 5 likeType

    public static OfflineOpItem parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new OfflineOpItem(), data);
    }

    public long getMsgId() {
        return getLong(3);
    }

    public long getTime() {
        return getLong(4);
    }

    public int getLikeType() {
        return getInt(5);
    }
}
