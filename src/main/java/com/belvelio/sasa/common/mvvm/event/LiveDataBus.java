package com.belvelio.sasa.common.mvvm.event;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * A LiveData per key: with(key, type) returns the key's LiveData, post(key, value) sets its value
 * from any thread. The last value is kept, so an observer added later still receives it.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> buses = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    private LiveDataBus() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> bus = buses.get(key);
        if (bus == null) {
            bus = new MutableLiveData<>();
            buses.put(key, bus);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) bus;
    }

    public void post(String key, Object value) {
        with(key, Object.class).postValue(value);
    }
}
