package com.belvelio.sasa.common.nio.proto.client;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Typing state of a chat partner: 1 stopped, 2 typing text, 3 recording audio.
 */
public final class InputStatePayload extends WireMessage {
    // 3 senderId, 4 inputType

    public static InputStatePayload parse(byte[] data) throws InvalidProtocolBufferException {
        return read(new InputStatePayload(), data);
    }

    public long getSenderId() {
        return getLong(3);
    }

    public int getInputType() {
        return getInt(4);
    }
}
