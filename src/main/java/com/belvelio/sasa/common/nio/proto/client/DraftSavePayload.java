/*
 * Read-only view of a decoded body: parse fills a new instance, then the getters read field 3 as a
 * long id and field 4 as an int type.
 */
package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * New watch (type 2) or podcast (type 3) notification.
 */
public final class DraftSavePayload extends WireMessage {
    // 3 draftId, 4 type

    public static DraftSavePayload parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new DraftSavePayload(), data);
    }

    public long getDraftId() {
        return getLong(3);
    }

    public int getType() {
        return getInt(4);
    }
}
