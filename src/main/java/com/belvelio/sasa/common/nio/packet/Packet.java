/*
 * Contract shared by sent and received packets: raw bytes, sequence, command.
 */
package com.belvelio.sasa.common.nio.packet;

/**
 * 数据包接口类
 */
public interface Packet {
    byte[] getByteArray();

    long getReqId();

    int getUri();
}
