/*
 * Locally built send-result ack. newBuilder wraps a fresh instance, the chained setters write its
 * numbered fields, and the getters read them back; there is no parse method.
 */
package com.belvelio.sasa.common.nio.proto.message;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * Local ack PendingSendManager builds for a chat or group send that failed.
 */
public final class ChatSendAck extends WireMessage {
    // 1 code, 2 msg, 3 seqId, 4 msgId, 5 msgSeqId

    public int getCode() {
        return getInt(1);
    }

    public long getSeqId() {
        return getLong(3);
    }

    /**
     * The builder has no setMsgId, so its named setters leave field 4 unset.
     */
    public long getMsgId() {
        return getLong(4);
    }

    public long getMsgSeqId() {
        return getLong(5);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends WireMessage.Builder<ChatSendAck, Builder> {
        private Builder() {
            super(new ChatSendAck());
        }

        public Builder setCode(int value) {
            return set(1, value);
        }

        /**
         * Field 2 goes in as a String here, while ExtendedSendAck writes the same field as a
         * ByteString; neither class has a getter for it.
         */
        public Builder setMsg(String value) {
            return set(2, value);
        }

        public Builder setSeqId(long value) {
            return set(3, value);
        }

        public Builder setMsgSeqId(long value) {
            return set(5, value);
        }
    }
}
