/*
 * Write-only request body: newBuilder wraps a fresh instance, setTargetId writes field 1 and
 * setPageIndex writes field 2, and each returns the builder for chaining. There is no getter or
 * parse method.
 */
package com.belvelio.sasa.common.nio.proto.model;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * Request for one page of like records.
 */
public final class RecordListRequest extends WireMessage {
    // 1 targetId, 2 pageIndex

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends WireMessage.Builder<RecordListRequest, Builder> {
        private Builder() {
            super(new RecordListRequest());
        }

        public Builder setTargetId(long value) {
            return set(1, value);
        }

        public Builder setPageIndex(int value) {
            return set(2, value);
        }
    }
}
