/*
 * Writes three unsigned fields into a seven-byte array, checks the big-endian bytes, and reads the
 * fields back.
 */
package com.belvelio.sasa.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketBufferTest {

    @Test
    public void unsignedFieldsRoundTripBigEndian() {
        byte[] frame = new byte[7];
        // writeByte keeps only the low 8 bits of 0x1FF, giving 0xFF; the short takes two bytes and
        // the int takes four, which fills all seven.
        new PacketBuffer(frame).writeByte((short) 0x1FF).writeShort(0xFFFE).writeInt(0xFFFFFFF0L);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFE,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0}, frame);

        PacketBuffer reader = new PacketBuffer(frame);
        assertEquals(255, reader.readUnsignedByte());
        assertEquals(0xFFFE, reader.readUnsignedShort());
        assertEquals(0xFFFFFFF0L, reader.readUnsignedInt());
    }
}
