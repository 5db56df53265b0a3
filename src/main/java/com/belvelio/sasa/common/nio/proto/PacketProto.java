package com.belvelio.sasa.common.nio.proto;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Bodies of the register-ack exchange (see PacketParser).
 */
public final class PacketProto {

    private PacketProto() {
    }

    /**
     * Reply to login; only its reply code and text (fields 1, 2) are defined.
     */
    public static final class LoginReply extends WireMessage {
        // 1 code, 2 msg

        public static LoginReply parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return read(new LoginReply(), data);
        }
    }

    public static final class AckRequest extends WireMessage {
        // 1 ack

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends WireMessage.Builder<AckRequest, Builder> {
            private Builder() {
                super(new AckRequest());
            }

            public Builder setAck(long value) {
                return set(1, value);
            }
        }
    }
}
