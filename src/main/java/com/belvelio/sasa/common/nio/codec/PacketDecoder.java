/*
 * Splits the accumulated TCP byte stream into frames whose first two bytes hold the unsigned total
 * length, header included, and emits each frame as a ReceivePacket. Returning false lets
 * CumulativeProtocolDecoder keep the unread bytes and call again when more data arrives.
 */
package com.belvelio.sasa.common.nio.codec;

import com.belvelio.sasa.common.nio.packet.ReceivePacket;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class PacketDecoder extends CumulativeProtocolDecoder {

    @Override
    public boolean doDecode(IoSession session, IoBuffer buffer, ProtocolDecoderOutput out) throws Exception {

        // Needs more than two bytes before it reads anything. Example: the length field reads
        // 0x000A and 6 bytes follow it; 6 + 2 = 8 is less than 10, so the position is reset and
        // decoding waits.
        if (buffer.remaining() > 2) {
            // 记录起始位置
            buffer.mark();

            // 读取长度字段（前2字节）：表示整个包的总长度（含头部）
            int totalLength = buffer.getShort() & 0xFFFF;  // 转为 unsigned

            // 判断是否有完整包：总长度应小于等于当前可读数据 + 2（因为已读了2字节）
            if (buffer.remaining() + 2 < totalLength) {
                buffer.reset();  // 还原读指针，等待更多数据
                return false;
            }

            // 恢复读指针，准备读取整包
            buffer.reset();

            // 读取完整包数据（含长度字段）
            byte[] packetData = new byte[totalLength];
            buffer.get(packetData, 0, totalLength);


            ReceivePacket packet = new ReceivePacket(packetData);

            out.write(packet);

            // 如果 buffer 中还有剩余数据，返回 true 继续处理下一包
            return buffer.remaining() > 0;
        }

        return false; // 不足以解析长度字段，继续等待
    }


}
