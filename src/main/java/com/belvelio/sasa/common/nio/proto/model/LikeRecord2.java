package com.belvelio.sasa.common.nio.proto.model;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * One user who liked a message (nested in RecordListResponse).
 */
public final class LikeRecord2 extends WireMessage {
    // 1 userId, 2 avatarId, 3 name

    public long getUserId() {
        return getLong(1);
    }

    public long getAvatarId() {
        return getLong(2);
    }

    public String getName() {
        return getString(3);
    }
}
