/*
 * Turns received packets into protobuf messages and builds the outgoing ack-request packet. Both
 * parse methods read the packet's byte array and return null after printing the stack trace when
 * parsing fails, so callers must check for null.
 */
package com.belvelio.sasa.common.nio;

import com.belvelio.sasa.common.nio.proto.PacketProto;
import com.belvelio.sasa.common.nio.proto.av.RegisterPayload;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.packet.SendPacket;

public class PacketParser {


    public static int TYPE_4209 = 4209;
    public static int TYPE_4210 = 4210;
    public static int TYPE_4211 = 4211;
    public static int TYPE_4212 = 4212;
    public static int TYPE_4241 = 4241;
    public static int TYPE_4242= 4242;

    /**
     * These aliases copy the type codes above once, during class initialisation. The fields are
     * public and not final, so reassigning a TYPE field later does not change an alias already set
     * from it.
     */
    public static int CMD_LOGIN_REPLY = TYPE_4210;
    public static int CMD_REGISTER_ACK = TYPE_4211;
    public static int CMD_AV_REGISTER_MSG = TYPE_4242;

    public static PacketProto.LoginReply parseLoginReply(ReceivePacket packet) {
        try {
            return PacketProto.LoginReply.parseFrom(packet.getByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RegisterPayload parseAckReply(ReceivePacket packet) {
        try {
            return RegisterPayload.parseFrom(packet.getByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the ack value in an AckRequest protobuf and sends it as type 4212 under the caller's
     * message id.
     */
    public static SendPacket buildRequestPacket(long msgId,long ack) {
        PacketProto.AckRequest request = PacketProto.AckRequest.newBuilder()
                .setAck(ack).build();
        return new SendPacket(TYPE_4212, msgId, request.toByteArray());
    }

}
