/*
 * Wraps an LruCache keyed by int position; while enabled is false, put does nothing and get
 * returns null.
 */
package com.gavin.com.library.cache;

import android.util.LruCache;

public class IntKeyCache<T> {
    private LruCache<Integer, T> cache;
    private boolean enabled;

    public void put(int position, T data) {
        if (!enabled) return;
        cache.put(position, data);
    }

    public T get(int position) {
        if (!enabled) return null;
        return cache.get(position);
    }
}
