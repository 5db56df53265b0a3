/*
 * parseFrom decodes one page into a new instance; the code is an int in field 1, field 2 has no
 * getter, and the records are nested messages in repeated field 3.
 */
package com.belvelio.sasa.common.nio.proto.model;

import com.belvelio.sasa.common.nio.proto.WireMessage;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of like records.
 */
public final class RecordListResponse extends WireMessage {
    // 1 code, 2 msg, 3 records (repeated)

    public static RecordListResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return read(new RecordListResponse(), data);
    }

    public int getCode() {
        return getInt(1);
    }

    /**
     * Decodes afresh on each call: if field 3 holds three entries, the result is three LikeRecord2
     * objects, in wire order.
     */
    public List<LikeRecord2> getRecordsList() {
        List<LikeRecord2> list = new ArrayList<>();
        for (ByteString item : getBytesList(3)) {
            list.add(nested(new LikeRecord2(), item));
        }
        return list;
    }
}
