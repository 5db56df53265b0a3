/*
 * Builds an outgoing frame: a 12-byte header of length, command, sequence, version, reserve and
 * status, then an optional body. Most constructors encrypt the body with the current user's TCP
 * token, draw a fresh sequence from SequenceGenerator and fix len at once. getByteArray then lays
 * out header and body in exactly len bytes. createTime, clientMsgId, failTime and the observer
 * travel with the packet for the caller's bookkeeping and are never written to the wire.
 */
package com.belvelio.sasa.common.nio.packet;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.PacketBuffer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.io.Serializable;

public class SendPacket implements Packet, Serializable {

    //2（short）+2（short）+4（int）+1（byte）+1（byte）+2（short）
    private final int LENGTH_HEAD = 2 + 2 + 4 + 1 + 1 + 2;
    private int len = 0;// 包长度
    private int cmd;// 命令号
    private long seq;//序列号
    private short version;//版本号
    private short reserve;
    private int status;
    private byte[] bodyPacketBytes;//包内容

    /**
     * 无包内容的发送包
     *
     * @param cmd
     */
    public SendPacket(int cmd) {
        // Header-only packet: len is 12, and seq, reserve and status stay 0 unless updateSeq is
        // called.
        this.len = LENGTH_HEAD;
        this.cmd = cmd;
        this.version = 1;
    }

    /**
     * 自定义发送包
     * 外部使用请注意加密问题
     *
     * @param cmd
     * @param reserve
     * @param bodyBytes
     */
    public SendPacket(int cmd, short reserve, byte[] bodyBytes) {
        byte[] encryptBodyBytes = AesCryptor.getInstance().encrypt(bodyBytes, UserCookies.getUserInfo().getTcpToken().getBytes());
        // A null encryption result counts as an empty body: len stays 12 and getByteArray writes
        // no body bytes.
        int wholePacketLength = encryptBodyBytes == null ? 0 : encryptBodyBytes.length;
        this.len = LENGTH_HEAD + wholePacketLength;//包长度

        this.cmd = cmd;
        this.seq = SequenceGenerator.nextSeq();
        this.version = 1;
        this.bodyPacketBytes = encryptBodyBytes;
        // Only this constructor sets reserve; the others leave it 0.
        this.reserve = reserve;
    }

    /**
     * 外部使用请注意加密问题
     *
     * @param cmd
     * @param seq
     * @param bodyBytes
     */
    public SendPacket(int cmd, long seq, byte[] bodyBytes) {
        byte[] encryptBodyBytes = AesCryptor.getInstance().encrypt(bodyBytes, UserCookies.getUserInfo().getTcpToken().getBytes());
        int wholePacketLength = encryptBodyBytes == null ? 0 : encryptBodyBytes.length;
        this.len = LENGTH_HEAD + wholePacketLength;//包长度

        this.cmd = cmd;
        // Takes the sequence from the caller instead of drawing a new one from SequenceGenerator.
        this.seq = seq;
        this.version = 1;
        this.bodyPacketBytes = encryptBodyBytes;
    }

    /**
     * 外部使用请注意加密问题
     *
     * @param cmd
     * @param bodyBytes
     */
    public SendPacket(int cmd, byte[] bodyBytes) {
        byte[] encryptBodyBytes = AesCryptor.getInstance().encrypt(bodyBytes, UserCookies.getUserInfo().getTcpToken().getBytes());

        int wholePacketLength = encryptBodyBytes == null ? 0 : encryptBodyBytes.length;
        this.len = LENGTH_HEAD + wholePacketLength;//包长度

        this.cmd = cmd;
        this.seq = SequenceGenerator.nextSeq();
        this.version = 1;
        this.bodyPacketBytes = encryptBodyBytes;
    }

    /**
     * 外部使用请注意加密问题
     *
     * @param cmd
     * @param bodyData
     * @param bodyBytes
     * @param aesKey
     */
    public SendPacket(int cmd, byte[] bodyData, byte[] bodyBytes, byte[] aesKey) {
        // Only bodyData is encrypted, with the given key, and bodyBytes goes in front of it
        // unencrypted. With 5 plain bytes and 32 encrypted bytes, len is 12 + 5 + 32 = 49. If
        // encryption returns null, the body is bodyBytes alone and len is 12 plus its length.
        byte[] encryptBodyBytes = AesCryptor.getInstance().encrypt(bodyData, aesKey);

        int wholePacketLength = encryptBodyBytes == null ? 0 : encryptBodyBytes.length;
        this.len = LENGTH_HEAD + bodyBytes.length + wholePacketLength;//包长度

        this.cmd = cmd;
        this.seq = SequenceGenerator.nextSeq();
        this.version = 1;
        if (encryptBodyBytes == null) {
            this.bodyPacketBytes = bodyBytes;
        } else {
            byte[] tempData = new byte[bodyBytes.length + encryptBodyBytes.length];
            System.arraycopy(bodyBytes, 0, tempData, 0, bodyBytes.length);
            System.arraycopy(encryptBodyBytes, 0, tempData, bodyBytes.length, encryptBodyBytes.length);
            this.bodyPacketBytes = tempData;
        }
    }

    /**
     * 获取包内容的字节数组形式
     *
     * @return
     */
    @Override
    public byte[] getByteArray() {
        // Everything after the 2-byte length goes into headBytes first: cmd, seq, version, reserve
        // and status take 10 bytes, then the body follows. With no body and len 12, that is
        // exactly 10 bytes.
        byte[] headBytes = new byte[len - 2];
        PacketBuffer pb = new PacketBuffer(headBytes);
        pb.writeShort(cmd);
        pb.writeInt(seq);
        pb.writeByte(version);
        pb.writeByte(reserve);
        pb.writeShort(status);
        if (bodyPacketBytes != null) {
            pb.writeBytes(bodyPacketBytes);
        }

        // The final array puts len in front as a short. A 20-byte body gives len 32, 30 bytes of
        // headBytes and a 32-byte result.
        byte[] resultBytes = new byte[len];
        PacketBuffer pp = new PacketBuffer(resultBytes);
        pp.writeShort(len);
        pp.writeBytes(headBytes);
        return resultBytes;
    }

    @Override
    public long getReqId() {
        return seq;
    }

    @Override
    public int getUri() {
        return cmd;
    }

    public byte[] getBodyPacketBytes() {
        return bodyPacketBytes;
    }

    /**
     * Bookkeeping held with the packet; none of it appears in getByteArray's output.
     */
    private long createTime;
    private String clientMsgId;
    private int failTime;
    private Observer<BaseResp> observer;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Observer<BaseResp> getObserver() {
        return observer;
    }

    public void setObserver(Observer<BaseResp> observer) {
        this.observer = observer;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public int getFailTime() {
        return failTime;
    }

    public void setFailTime(int failTime) {
        this.failTime = failTime;
    }

    /**
     * 更新序列号
     *
     * @param seq
     */
    public void updateSeq(long seq) {
        // Changes only the sequence, so len, the body and the frame size stay as they were.
        this.seq = seq;
    }

    @Override
    public String toString() {
        return "SendPacket{" +
                "len=" + len +
                ", cmd=" + StringUtils2.formatNumber((long) cmd) +
                ", seq=" + seq +
                ", time=" + TimeUtil.formatWithPattern(TimeUtil.currentSecondsString(), "yyyy-MM-dd HH:mm:ss") +
                ", clientMsgId='" + clientMsgId + '\'' +
                '}';
    }
}
