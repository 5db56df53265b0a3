package com.belvelio.sasa.common.nio.idgen;

import com.belvelio.sasa.common.util.TimeUtil;

/**
 * Layout: timestamp from bit 22, datacenter in bits 17-21, worker in bits 12-16, sequence in bits
 * 0-11.
 */
public class SnowflakeIdGenerator {

    private final long EPOCH_OFFSET = 0L;
    private final long DATACENTER_ID_BITS = 5L;
    private final long WORKER_ID_BITS = 5L;
    private final long MAX_DATACENTER_ID = (1L << DATACENTER_ID_BITS) - 1L;
    private final long MAX_WORKER_ID = (1L << WORKER_ID_BITS) - 1L;
    private final long SEQUENCE_BITS = 12L;

    private final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    private final long DATACENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    private final long TIMESTAMP_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATACENTER_ID_BITS;

    /**
     * 4095, so at most 4096 ids share one timestamp value.
     */
    private final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1L;

    private long workerId;
    private long datacenterId;

    //当前毫秒内序列
    private long sequence = 0L;

    //上次生成时间
    private long lastTimestamp = -1L;

    private static class SingletonHolder {
        private static final SnowflakeIdGenerator INSTANCE = new SnowflakeIdGenerator();
    }

    public SnowflakeIdGenerator() {
    }

    public static SnowflakeIdGenerator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 下一个ID(字符串形式)
     *
     * @return string
     */
    public String nextIdText() {
        return String.valueOf(nextId());
    }

    /**
     * 下一个ID(long形式)
     *
     * @return long
     */
    public synchronized long nextId() {
        long timestamp = timeGen();

        long temp = lastTimestamp;

        // When the timestamp repeats or goes back, the last timestamp is kept and the sequence
        // counts up; once it wraps to 0 the call spins until timeGen returns a larger value, and
        // that new timestamp starts at sequence 0.
        if (timestamp <= lastTimestamp) {
            timestamp = lastTimestamp;
            //如果是同一秒内,生成序列号
            sequence = (sequence + 1) & SEQUENCE_MASK;
            //判断是否溢出
            if (sequence == 0) {//如果等于0则证明，该毫秒内 序列已经增加到 4095 了
                timestamp = waitNextMillis(lastTimestamp);//重新生成timestamp
            }
        } else {
            sequence = 0L;
        }

        lastTimestamp = timestamp;

        long id = timestamp - EPOCH_OFFSET;
        if (id < 0) {
            id = 0;
        }

        // 移位并通过或运算拼到一起组成64位的ID
        long result = (id << TIMESTAMP_SHIFT)
                | (workerId << WORKER_ID_SHIFT)
                | (datacenterId << DATACENTER_ID_SHIFT)
                | sequence;

        return result;
    }

    protected long waitNextMillis(long lastTimestamp) {
        long timestamp = timeGen();
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    protected long timeGen() {
        // Server seconds scaled to milliseconds, so the value only moves in steps of 1000, once
        // per second.
        return TimeUtil.serverSeconds() * 1000;
    }
}
