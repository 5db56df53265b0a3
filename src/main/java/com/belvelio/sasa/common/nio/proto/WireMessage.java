package com.belvelio.sasa.common.nio.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the IM packet bodies: a protobuf (proto3 wire format) message kept as field number to
 * values. Varint fields (int32, int64) are held as Long, length-delimited ones (string, bytes,
 * nested messages) as ByteString; subclasses name and type the fields.
 * <p>
 * Bodies the server sends keep field 1 for the reply code and field 2 for the reply text, so any
 * body can be read as a {@link com.belvelio.sasa.common.nio.proto.client.ProtoMessage2}; their own
 * fields start at 3. Bodies the client sends number their fields from 1.
 * <p>
 * Fields are written in number order and repeated values unpacked; packed varint lists are read
 * as well. A field of an unexpected wire type reads as its default, as in protobuf.
 */
public abstract class WireMessage {

    private final TreeMap<Integer, List<Object>> fields = new TreeMap<>();

    protected final void setField(int number, Object value) {
        List<Object> values = new ArrayList<>(1);
        values.add(value);
        fields.put(number, values);
    }

    protected final void addField(int number, Object value) {
        List<Object> values = fields.get(number);
        if (values == null) {
            values = new ArrayList<>();
            fields.put(number, values);
        }
        values.add(value);
    }

    private Object lastValue(int number) {
        List<Object> values = fields.get(number);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    protected final long getLong(int number) {
        Object value = lastValue(number);
        return value instanceof Long ? (Long) value : 0L;
    }

    protected final int getInt(int number) {
        return (int) getLong(number);
    }

    protected final ByteString getBytes(int number) {
        Object value = lastValue(number);
        return value instanceof ByteString ? (ByteString) value : ByteString.EMPTY;
    }

    protected final String getString(int number) {
        return getBytes(number).toStringUtf8();
    }

    protected final List<Long> getLongList(int number) {
        List<Long> out = new ArrayList<>();
        List<Object> values = fields.get(number);
        if (values != null) {
            for (Object value : values) {
                if (value instanceof Long) {
                    out.add((Long) value);
                } else {
                    // packed encoding
                    CodedInputStream in = ((ByteString) value).newCodedInput();
                    try {
                        while (!in.isAtEnd()) {
                            out.add(in.readInt64());
                        }
                    } catch (IOException e) {
                        throw new IllegalArgumentException("bad packed field " + number, e);
                    }
                }
            }
        }
        return Collections.unmodifiableList(out);
    }

    protected final List<ByteString> getBytesList(int number) {
        List<ByteString> out = new ArrayList<>();
        List<Object> values = fields.get(number);
        if (values != null) {
            for (Object value : values) {
                if (value instanceof ByteString) {
                    out.add((ByteString) value);
                }
            }
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * Reads a nested message from one value of a repeated message field.
     */
    protected static <T extends WireMessage> T nested(T message, ByteString data) {
        try {
            return read(message, data.toByteArray());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException("bad nested message", e);
        }
    }

    protected static <T extends WireMessage> T read(T message, byte[] data) throws InvalidProtocolBufferException {
        if (data == null) {
            throw new InvalidProtocolBufferException("null body");
        }
        CodedInputStream in = CodedInputStream.newInstance(data);
        try {
            while (true) {
                int tag = in.readTag();
                if (tag == 0) {
                    break;
                }
                int number = WireFormat.getTagFieldNumber(tag);
                switch (WireFormat.getTagWireType(tag)) {
                    case WireFormat.WIRETYPE_VARINT:
                        message.addField(number, in.readInt64());
                        break;
                    case WireFormat.WIRETYPE_LENGTH_DELIMITED:
                        message.addField(number, in.readBytes());
                        break;
                    default:
                        if (!in.skipField(tag)) {
                            return message;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
        return message;
    }

    public final byte[] toByteArray() {
        int size = 0;
        for (Map.Entry<Integer, List<Object>> entry : fields.entrySet()) {
            for (Object value : entry.getValue()) {
                size += value instanceof Long
                        ? CodedOutputStream.computeInt64Size(entry.getKey(), (Long) value)
                        : CodedOutputStream.computeBytesSize(entry.getKey(), (ByteString) value);
            }
        }
        byte[] out = new byte[size];
        CodedOutputStream stream = CodedOutputStream.newInstance(out);
        try {
            for (Map.Entry<Integer, List<Object>> entry : fields.entrySet()) {
                for (Object value : entry.getValue()) {
                    if (value instanceof Long) {
                        stream.writeInt64(entry.getKey(), (Long) value);
                    } else {
                        stream.writeBytes(entry.getKey(), (ByteString) value);
                    }
                }
            }
            stream.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public final ByteString toByteString() {
        return ByteString.copyFrom(toByteArray());
    }

    /**
     * Typed setters of the generated-style builders go through here. A null string or ByteString
     * throws NullPointerException, as protobuf setters do.
     */
    protected abstract static class Builder<M extends WireMessage, B extends Builder<M, B>> {
        private final M message;

        protected Builder(M message) {
            this.message = message;
        }

        @SuppressWarnings("unchecked")
        protected final B set(int number, long value) {
            message.setField(number, value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected final B set(int number, ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            message.setField(number, value);
            return (B) this;
        }

        protected final B set(int number, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            return set(number, ByteString.copyFromUtf8(value));
        }

        @SuppressWarnings("unchecked")
        protected final B add(int number, long value) {
            message.addField(number, value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected final B add(int number, WireMessage value) {
            message.addField(number, value.toByteString());
            return (B) this;
        }

        /**
         * Hands over the message; the builder is not meant to be used afterwards.
         */
        public M build() {
            return message;
        }
    }
}
