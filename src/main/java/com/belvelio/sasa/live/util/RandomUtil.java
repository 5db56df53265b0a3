/*
 * Shares one Random across callers; randomInt returns a value from 0 up to range minus one and
 * throws for a range of zero or less.
 */
package com.belvelio.sasa.live.util;

import java.util.Random;

public class RandomUtil {

    private static Random random = new Random();

    public static int randomInt(int range) {
        return random.nextInt(range);
    }

}
