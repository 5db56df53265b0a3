/*
 * Wraps a byte array in a ByteBuffer and reads or writes values at its position, which each call
 * advances. The byte order is the ByteBuffer default, big-endian. The unsigned readers widen a
 * value and mask off the sign bits. The writers take a wider type and keep only its low bits.
 */
package com.belvelio.sasa.common.util;

import java.nio.ByteBuffer;

/**
 * 包装元素的工具类
 *
 */
public class PacketBuffer {
    private ByteBuffer buffer;

    public PacketBuffer(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
    }

    public ByteBuffer readBytes(byte[] dst) {
        return this.buffer.get(dst);
    }

    public byte readByte() {
        return this.buffer.get();
    }

    public short readUnsignedByte() {
        // Masking widens without sign, so byte -1 (0xFF) reads as 255.
        return (short) (this.readByte() & 0xff);
    }

    public short readShort() {
        return this.buffer.getShort();
    }

    public int readUnsignedShort() {
        return this.readShort() & 0xffff;
    }

    public int readInt() {
        return this.buffer.getInt();
    }

    public long readUnsignedInt() {
        // The long mask keeps all 32 bits unsigned, so 0xFFFFFFFF reads as 4294967295 instead of
        // -1.
        return this.readInt() & 0xffffffffL;
    }

    public byte[] readBytes(int len) {
        // Reading past the end throws BufferUnderflowException, and no bytes are transferred.
        byte[] value = new byte[len];
        readBytes(value);
        return value;
    }

    public PacketBuffer writeBytes(byte[] bytes) {
        // A null array writes nothing and leaves the position unchanged.
        if (bytes == null) {
            return this;
        }
        return writeBytes(bytes, 0, bytes.length);
    }

    public PacketBuffer writeBytes(byte[] bytes, int offset, int length) {
        // Writing past capacity throws BufferOverflowException. The length of the array passed to
        // the constructor is the fixed limit.
        this.buffer.put(bytes, offset, length);
        return this;
    }

    public PacketBuffer writeByte(short value) {
        this.buffer.put((byte) (value & 0xff));
        return this;
    }

    public PacketBuffer writeShort(int value) {
        // Only the low 16 bits are kept, so 65535 is written as 0xFFFF.
        this.buffer.putShort((short) value);
        return this;
    }

    public PacketBuffer writeInt(long value) {
        this.buffer.putInt((int) (value & 0xffffffffL));
        return this;
    }

}
