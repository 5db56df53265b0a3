package com.belvelio.sasa.common.nio.proto.offline;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * A like operation synced while offline: the message and the like state.
 */
public final class OfflineOpItem extends WireMessage {
    // 3 msgId, 4 opType

    public long getMsgId() {
        return getLong(3);
    }

    public int getOpType() {
        return getInt(4);
    }
}
