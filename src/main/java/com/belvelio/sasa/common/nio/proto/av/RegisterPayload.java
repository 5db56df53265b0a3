package com.belvelio.sasa.common.nio.proto.av;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Register ack pushed to the client; answered with an AckRequest carrying seq.
 */
public final class RegisterPayload extends WireMessage {
    // 3 seq, 4 deviceId

    public static RegisterPayload parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return read(new RegisterPayload(), data);
    }

    public long getSeq() {
        return getLong(3);
    }

    public String getDeviceId() {
        return getString(4);
    }
}
