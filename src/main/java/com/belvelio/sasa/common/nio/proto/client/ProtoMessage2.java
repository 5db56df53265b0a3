package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Reply header every server body carries: code, text, and on the login reply the server time
 * (seconds) and a trace id (extra).
 */
public final class ProtoMessage2 extends WireMessage {
    // 1 code, 2 msg, 3 serverTime, 4 extra

    public static ProtoMessage2 parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new ProtoMessage2(), data);
    }

    public int getCode() {
        return getInt(1);
    }

    public String getMsg() {
        return getString(2);
    }

    public long getServerTime() {
        return getLong(3);
    }

    public String getExtra() {
        return getString(4);
    }
}
