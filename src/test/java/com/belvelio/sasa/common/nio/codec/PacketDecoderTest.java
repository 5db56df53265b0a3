/*
 * Checks PacketDecoder against frames built by SendPacket. A frame cut short must be left
 * unconsumed with nothing emitted. Two whole frames in one buffer must both come out as
 * ReceivePackets that keep the sent command and request id.
 */
package com.belvelio.sasa.common.nio.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.packet.SendPacket;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.junit.Test;

import java.util.Arrays;

public class PacketDecoderTest {

    private final PacketDecoder decoder = new PacketDecoder();
    /**
     * Decoded packets collect in its message queue, and flush does nothing, so the test reads them
     * straight from getMessageQueue.
     */
    private final AbstractProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
        @Override
        public void flush(org.apache.mina.core.filterchain.IoFilter.NextFilter nextFilter,
                          org.apache.mina.core.session.IoSession session) {
        }
    };

    @Test
    public void encodedFrameDecodesToTheSamePacketAndASplitFrameWaitsForTheRest() throws Exception {
        SendPacket sent = new SendPacket(0x1007, "hi".getBytes(), new byte[]{1, 2, 3}, "0123456789abcdef".getBytes());
        byte[] frame = sent.getByteArray();
        DummySession session = new DummySession();

        IoBuffer head = IoBuffer.wrap(Arrays.copyOf(frame, 5));
        // Five bytes are not a full frame, so doDecode must return false and leave the position at
        // 0; the cumulative decoder then keeps those bytes until more arrive.
        assertFalse(decoder.doDecode(session, head, out));
        assertEquals(0, head.position());
        assertTrue(out.getMessageQueue().isEmpty());

        IoBuffer whole = IoBuffer.allocate(frame.length * 2);
        whole.put(frame).put(frame).flip();
        // The first call returns true, which asks for another call; the second returns false, and
        // by then both frames are in the queue.
        assertTrue(decoder.doDecode(session, whole, out));
        assertFalse(decoder.doDecode(session, whole, out));
        assertEquals(2, out.getMessageQueue().size());

        ReceivePacket received = (ReceivePacket) out.getMessageQueue().poll();
        assertEquals(sent.getUri(), received.getUri());
        assertEquals(sent.getReqId(), received.getReqId());
        // The body reads back as 19 bytes, written here as 3 + 16 to match the three-byte array
        // and the 16-byte token, and it begins with 1, the first byte of that array.
        assertEquals(3 + 16, received.getByteArray().length);
        assertEquals(1, received.getByteArray()[0]);
    }
}
