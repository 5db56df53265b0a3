/*
 * Hands out increasing request sequence numbers, shared by every SendPacket and seeded from the
 * clock.
 */
package com.belvelio.sasa.common.nio.packet;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceGenerator {
    private static AtomicLong sequence;

    static {
        long s = System.currentTimeMillis() % Integer.MIN_VALUE;
        sequence = new AtomicLong(s);
    }

    public static long nextSeq() {
        return sequence.addAndGet(1);
    }
}
