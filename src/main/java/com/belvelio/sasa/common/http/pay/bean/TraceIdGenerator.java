package com.belvelio.sasa.common.http.pay.bean;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out increasing numbers for trace ids from one counter shared by the process.
 */
public class TraceIdGenerator {
    private static AtomicLong counter = new AtomicLong(0);

    // 返回一个唯一的长型整数，以保证并发执行时traceid不重复
    public static long nextId() {
        // The counter starts at 0, so the first id is 1.
        return counter.addAndGet(1);
    }
}
