/*
 * A process-wide string-to-int map, created lazily through the holder class. isSet reports true
 * only when a key is present with the value 195; any other stored value, or a missing key, gives
 * false. put overwrites and clear empties the map.
 */
package com.belvelio.sasa.common.friend;

import java.util.HashMap;
import java.util.Map;

public class FlagStore {

    private static class Holder {
        private static final FlagStore INSTANCE = new FlagStore();
    }

    public static FlagStore getInstance() {
        return Holder.INSTANCE;
    }

    private Map<String, Integer> flags = new HashMap<>();

    public void put(String key, int value) {
        if (flags == null) return;
        flags.put(key, value);
    }

    public boolean isSet(String key) {
        return flags.containsKey(key) && flags.get(key)==195;
    }

    public void clear(){
        flags.clear();
    }
}
