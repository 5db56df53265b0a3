/*
 * Gives the MINA codec filter one PacketEncoder and one PacketDecoder, both created in the
 * constructor. The same two instances are returned for every session, so per-session data has to
 * live in the session, as CumulativeProtocolDecoder keeps its buffered bytes there.
 */
package com.belvelio.sasa.common.nio.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class PacketCodecFactory implements ProtocolCodecFactory {

    private PacketEncoder encoder;
    private PacketDecoder decoder;

    public PacketCodecFactory() {
        this.encoder = new PacketEncoder();
        this.decoder = new PacketDecoder();
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession ioSession) throws Exception {
        return decoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession ioSession) throws Exception {
        return encoder;
    }

}
