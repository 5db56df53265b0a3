/*
 * Pins the generator's clock to one value so that two ids fall in the same tick: the bits above 22
 * hold that raw time, and the low 12 bits count 0, then 1.
 */
package com.belvelio.sasa.common.nio.idgen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SnowflakeIdGeneratorTest {

    @Test
    public void idsOfOneTickShareTheTimestampAndCountTheSequence() {
        SnowflakeIdGenerator generator = new SnowflakeIdGenerator() {
            @Override
            protected long timeGen() {
                return 1_700_000_000_000L;
            }
        };
        long first = generator.nextId();
        long second = generator.nextId();
        assertEquals(1_700_000_000_000L, first >>> 22);
        assertEquals(first >>> 22, second >>> 22);
        assertEquals(0, first & 0xFFF);
        assertEquals(1, second & 0xFFF);
    }
}
