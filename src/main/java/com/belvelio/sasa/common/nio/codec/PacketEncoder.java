/*
 * Writes a Packet's byte array to the session unchanged, as a single buffer, and then flushes. It
 * adds no framing of its own, and objects that are not a Packet are dropped without output.
 */
package com.belvelio.sasa.common.nio.codec;

import com.belvelio.sasa.common.nio.packet.Packet;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class PacketEncoder extends ProtocolEncoderAdapter {

    @Override
    public void encode(IoSession session, Object object, ProtocolEncoderOutput out)  throws Exception{

        if (object instanceof Packet)
        {
            Packet packet = (Packet)object;
            IoBuffer buffer = IoBuffer.wrap(packet.getByteArray());
            if (buffer != null)
                out.write(buffer);
            out.flush();
        }

    }
}
