/*
 * A process-wide string-to-int map, created lazily through the holder class. put overwrites an
 * existing key, and get returns 0 for a missing key, so a stored 0 and an absent key read the
 * same. Nothing here removes entries.
 */
package com.belvelio.sasa.common.friend;

import java.util.HashMap;
import java.util.Map;

public class IntStore {

    private static class Holder {
        private static final IntStore INSTANCE = new IntStore();
    }

    public static IntStore getInstance() {
        return Holder.INSTANCE;
    }

    private Map<String, Integer> values = new HashMap<>();

    public void put(String key, int value) {
        if (values == null) return;
        values.put(key, value);
    }

    public int get(String key) {
        if (values == null) return 0;
        if (values.containsKey(key))
            return values.get(key).intValue();
        else
            return 0;
    }

}
