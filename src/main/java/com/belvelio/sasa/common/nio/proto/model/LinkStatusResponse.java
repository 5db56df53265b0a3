/*
 * parseFrom decodes a body into a new instance on each call; the only readable field is the int
 * status in field 3.
 */
package com.belvelio.sasa.common.nio.proto.model;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Link status of a sent message.
 */
public final class LinkStatusResponse extends WireMessage {
    // 3 status

    public static LinkStatusResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return read(new LinkStatusResponse(), data);
    }

    public int getStatus() {
        return getInt(3);
    }
}
