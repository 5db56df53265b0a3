package com.belvelio.sasa.common.nio.idgen;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.TimeUtil;

/**
 * Builds 64-bit ids from whole seconds since EPOCH, a 30-bit user number and a 6-bit sequence;
 * getInstance hands out one lazily created shared instance.
 */
public class UserIdGenerator {

    //2019/1/1 0:0:0
    private final long EPOCH = 1546272000L;

    //2023/4/3 10:42:7
    private final long TIMESTAMP_LIMIT = 1680489727L;

    //用户编号占位数
    private final long USER_ID_BITS = 30L;
    //序列号占位数
    private final long SEQUENCE_BITS = 6L;
    //用户编号左移
    private final long USER_ID_SHIFT = SEQUENCE_BITS;

    //时间戳左移
    private final long TIMESTAMP_SHIFT = USER_ID_BITS + SEQUENCE_BITS;

    /**
     * 2^30 - 1 = 1073741823, the largest number that fits the user field.
     */
    private final long MAX_USER_ID = (1L << USER_ID_BITS) - 1L;

    //每秒最多64个ID
    private final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1L;

    private long userId;

    //当前秒内序列
    private long sequence = 0L;

    //上次生成时间
    private long lastTimestamp = -1L;

    private static class SingletonHolder {
        private static final UserIdGenerator INSTANCE = new UserIdGenerator();
    }

    public UserIdGenerator() {
    }

    public static UserIdGenerator getInstance() {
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
    private synchronized long nextId() {
        //获取当前秒
        long timestamp = currentSeconds();

        long temp = lastTimestamp;

        // Up to 64 ids per second; the mask wraps 63 + 1 to 0, so a zero here means this second is
        // used up and the call spins until the next one. A clock that went back keeps the last second.
        if (timestamp <= lastTimestamp) { //若当前时间不大于上次记录时间
            timestamp = lastTimestamp;
            sequence = (sequence + 1) & SEQUENCE_MASK;

            if (sequence == 0) {
                // 同一秒内序列溢出, 等待下一秒
                timestamp = waitNextSecond(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }

        //记录时间戳
        lastTimestamp = timestamp;

        // Seconds since EPOCH; a clock reading before EPOCH is clamped to 0.
        long id = timestamp - EPOCH;
        if (id < 0) {
            id = 0;
        }

        // 组装各部分，移位后组合为long位
        try {
            // Taken from the current user's info; any exception, such as a non-numeric id, falls
            // back to 0.
            userId = Long.valueOf(UserCookies.getUserInfo().getUserId());
            // 超出范围的编号按0处理
            if (userId < 0 || userId > MAX_USER_ID) {
                userId = 0;
            }
        } catch (Exception e) {
            userId = 0;
        }
        // Bits 36 and up hold time, bits 6-35 the user, bits 0-5 the sequence; e.g. id 100, user
        // 5, seq 2 gives 100 * 2^36 + 322.
        long result = (id << TIMESTAMP_SHIFT)
                | (userId << USER_ID_SHIFT)
                | sequence;

        return result;
    }

    /**
     * 等到下一秒
     *
     * @param lastTimestamp 上次生成时间
     * @return 下一秒
     */
    private long waitNextSecond(long lastTimestamp) {
        long timestamp = currentSeconds();

        //阻塞等待
        while (timestamp <= lastTimestamp) {
            timestamp = currentSeconds();
        }

        return timestamp;
    }

    /**
     * 当前时间(秒)
     *
     * @return long
     */
    private long currentSeconds() {
        return TimeUtil.serverSeconds();
    }
}
