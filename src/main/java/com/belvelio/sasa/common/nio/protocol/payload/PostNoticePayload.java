package com.belvelio.sasa.common.nio.protocol.payload;

import com.belvelio.sasa.common.nio.proto.WireMessage;


/**
 * Moment notice of an offline batch; same fields as proto.client.WalletNoticePayload.
 */
public final class PostNoticePayload extends WireMessage {
    // 3 fromId, 4 fromNickName, 5 fromHeadImg, 6 toId, 7 msgId, 8 serverTime, 9 type, 10 msg, 11 fromType, 12 toType, 13 fromHeadStr, 14 toAst, 15 fromActiveType, 16 toActiveType

    public long getFromId() {
        return getLong(3);
    }

    public long getToId() {
        return getLong(6);
    }

    public long getMsgId() {
        return getLong(7);
    }

    public long getServerTime() {
        return getLong(8);
    }

    public String getFromNickName() {
        return getString(4);
    }

    public int getFromHeadImg() {
        return getInt(5);
    }

    public int getType() {
        return getInt(9);
    }

    public String getMsg() {
        return getString(10);
    }

    public int getFromType() {
        return getInt(11);
    }

    public int getToType() {
        return getInt(12);
    }

    public String getFromHeadStr() {
        return getString(13);
    }

    public int getFromActiveType() {
        return getInt(15);
    }

    public int getToActiveType() {
        return getInt(16);
    }
}
