/*
 * Decodes one incoming frame into header fields and a body, then lets callers decrypt and parse
 * that body in place. The constructor reads the fixed 12-byte header and takes the rest as the
 * body. decryptBody swaps the body for plaintext when it succeeds. parseBody reads whatever the
 * body holds at that moment, so decrypt comes first, then parse.
 */
package com.belvelio.sasa.common.nio.packet;

import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PacketBuffer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

public class ReceivePacket implements Packet {

    //2（short）+2（short）+4（int）+1（byte）+1（byte）+2（short）
    private final int HEADER_LENGTH = 2 + 2 + 4 + 1 + 1 + 2;
    private int len;// 包长度
    private int cmd;// 命令号
    private long seq;//序列号
    private short version;//版本号
    private short reserve;
    private int status;
    private byte[] body;// 包内容

    public ReceivePacket(byte[] bodyPacketBytes) {
        PacketBuffer pb = new PacketBuffer(bodyPacketBytes);
        // Fields are read in wire order, and moving any read shifts every field after it.
        len = pb.readUnsignedShort();
        cmd = pb.readUnsignedShort();
        seq = pb.readUnsignedInt();
        version = pb.readUnsignedByte();
        reserve = pb.readUnsignedByte();
        status = pb.readUnsignedShort();

        // A len of 12 or less leaves body null; a len of 40 gives a 28-byte body.
        if (len > HEADER_LENGTH) {
            body = pb.readBytes(len - HEADER_LENGTH);
        }
    }

    /**
     * 解析protoBuf
     *
     * @return
     */
    public com.belvelio.sasa.common.nio.proto.client.ProtoMessage2 parseBody() {
        try {
            // getByteArray turns a null body into an empty array, so a missing body returns null
            // here, as does any parse exception.
            if (getByteArray() != null && getByteArray().length > 0) {
                return com.belvelio.sasa.common.nio.proto.client.ProtoMessage2.parse(getByteArray());
            } else {
                return null;
            }
        } catch (Exception e) {
            // 解析失败返回null
        }
        return null;
    }

    /**
     * 解密
     *
     * @return
     */
    public boolean decryptBody() {
        boolean result = false;
        byte[] decryptBytes;
        try {
            // Three cases count as success with the body unchanged: subscribe packets, a reconnect
            // reply whose status is not 200, and an empty body.
            boolean needDecrypt = getUri() != PacketFactory.cmdSubscribe;
            if (getUri() == PacketFactory.cmdReconnect && !isSuccess()) {
                needDecrypt = false;
            }
            if (body == null || body.length == 0) {
                needDecrypt = false;
            }
            if (needDecrypt) {
                // The key is the bytes of the current user's TCP token. A null result or any
                // exception keeps the old body and returns false.
                decryptBytes = AesCryptor.getInstance().decrypt(body, UserCookies.getUserInfo().getTcpToken().getBytes());
                if (decryptBytes != null) {
                    result = true;
                } else {
                    decryptBytes = body;
                    LogUtils.logWithTag("Tcp", "【" + toHex(getUri()) + "】长度：" + body.length + "，解密失败，解出来Null");
                }
            } else {
                // 无需解密
                decryptBytes = body;
                result = true;
            }
        } catch (Exception e) {
            decryptBytes = body;
        }
        if (result) {
            body = decryptBytes;
        }
        return result;
    }

    @Override
    public byte[] getByteArray() {
        // Swaps a null body for an empty array, so later readers never get null.
        if (body == null) {
            body = new byte[0];
        }
        return body;
    }

    @Override
    public long getReqId() {
        return seq;
    }

    @Override
    public int getUri() {
        return cmd;
    }

    public boolean isSuccess() {
        return status == 200;
    }

    private String toHex(long value) {
        try {
            return Long.toHexString(value);
        } catch (Exception e) {
        }
        return "" + value;
    }

    @Override
    public String toString() {
        return "ReceivePacket{" +
                "len=" + len +
                ", cmd=" + StringUtils2.formatNumber((long) cmd) +
                ", seq=" + seq +
                ", time=" + TimeUtil.formatWithPattern(TimeUtil.currentSecondsString(), "yyyy-MM-dd HH:mm:ss") +
                '}';
    }
}
