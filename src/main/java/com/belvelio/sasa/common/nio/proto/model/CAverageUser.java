package com.belvelio.sasa.common.nio.proto.model;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Online state of a user; data is JSON {"state": "0"|"1", "logintime": seconds}.
 */
public final class CAverageUser extends WireMessage {
    // 3 data

    public static CAverageUser parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return read(new CAverageUser(), data);
    }

    public String getData() {
        return getString(3);
    }
}
