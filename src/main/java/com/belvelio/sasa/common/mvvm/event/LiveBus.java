/*
 * Wraps LiveEventBus as a process-wide singleton whose three accessors return the same instance.
 * Typed access goes through with, which wraps the library's observable for a key in a Channel, and
 * every other getter name calls with. Posts made from LiveBus itself go through post, which looks
 * the key up untyped. Channel forwards each post and observe call unchanged to the wrapped
 * observable and adds alias names; its one-argument observe and subscribe register forever
 * observers that stay until removed.
 */
package com.belvelio.sasa.common.mvvm.event;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.core.Observable;

/**
 * App-wide event bus on LiveEventBus. A channel is named by a key (LiveBusKey or a literal) and
 * typed by the value class; posting on a key reaches every observer of that key. Callers reach a
 * channel and post under several names (with, channel, get, getChannel, getEvent, observe,
 * subscribe; post, postEvent, send).
 */
public class LiveBus {

    /**
     * Created eagerly when the class loads, so the three accessors need no locking and all return
     * this one object.
     */
    private static final LiveBus INSTANCE = new LiveBus();

    public static LiveBus getInstance() {
        return INSTANCE;
    }

    public static LiveBus get() {
        return INSTANCE;
    }

    public static LiveBus getDefault() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE is the only LiveBus there is.
     */
    private LiveBus() {
    }

    public <T> Channel<T> with(String key, Class<T> type) {
        // Returns a new Channel on every call, so two channels for the same key are different
        // objects; compare or cache them by key, not by reference.
        return new Channel<>(LiveEventBus.get(key, type));
    }

    public <T> Channel<T> channel(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> Channel<T> get(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> Channel<T> getChannel(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> Channel<T> getEvent(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> Channel<T> observe(String key, Class<T> type) {
        return with(key, type);
    }

    public <T> Channel<T> subscribe(String key, Class<T> type) {
        return with(key, type);
    }

    /** Delivers value to the observers of key, on the main thread. */
    public void post(String key, Object value) {
        // Uses the untyped lookup, so value is not checked against the class given to with; an
        // observer of Channel<Integer> on the same key receives whatever object is posted here.
        LiveEventBus.get(key).post(value);
    }

    public void postEvent(String key, Object value) {
        post(key, value);
    }

    public void send(String key, Object value) {
        post(key, value);
    }

    /** One key's channel; the observe/remove calls also go by the names the callers use. */
    public static class Channel<T> implements Observable<T> {
        /**
         * The library observable for one key; each Observable method below forwards to it with the
         * same arguments.
         */
        private final Observable<T> bus;

        /**
         * Package-private: outside this package a Channel only comes from with or one of its
         * aliases.
         */
        Channel(Observable<T> bus) {
            this.bus = bus;
        }

        @Override
        public void post(T value) {
            bus.post(value);
        }

        @Override
        public void postAcrossProcess(T value) {
            bus.postAcrossProcess(value);
        }

        @Override
        public void postAcrossApp(T value) {
            bus.postAcrossApp(value);
        }

        @Override
        public void postDelay(T value, long delay) {
            bus.postDelay(value, delay);
        }

        @Override
        public void postDelay(LifecycleOwner owner, T value, long delay) {
            bus.postDelay(owner, value, delay);
        }

        @Override
        public void postOrderly(T value) {
            bus.postOrderly(value);
        }

        @Override
        public void broadcast(T value) {
            bus.broadcast(value);
        }

        @Override
        public void broadcast(T value, boolean foreground, boolean onlyInApp) {
            bus.broadcast(value, foreground, onlyInApp);
        }

        /** Observes while owner is active; removed when owner is destroyed. */
        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
            bus.observe(owner, observer);
        }

        @Override
        public void observeSticky(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
            // Sticky: the observer also gets the last value posted on the key before it
            // registered, then later ones.
            bus.observeSticky(owner, observer);
        }

        /** Observes until removeObserver. */
        @Override
        public void observeForever(@NonNull Observer<T> observer) {
            bus.observeForever(observer);
        }

        @Override
        public void observeStickyForever(@NonNull Observer<T> observer) {
            bus.observeStickyForever(observer);
        }

        @Override
        public void removeObserver(@NonNull Observer<T> observer) {
            // Needed for observers added with observeForever, observeStickyForever or the
            // one-argument aliases; pass the same Observer instance that was registered.
            bus.removeObserver(observer);
        }

        public void observeEvent(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
            observe(owner, observer);
        }

        public void subscribe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
            observe(owner, observer);
        }

        /**
         * Without an owner this overload registers a forever observer, not a lifecycle-bound one,
         * so it stays until removeObserver or unsubscribe is called.
         */
        public void observe(@NonNull Observer<T> observer) {
            observeForever(observer);
        }

        /**
         * Forever, like observe(observer), unlike subscribe(owner, observer), which follows the
         * owner's lifecycle.
         */
        public void subscribe(@NonNull Observer<T> observer) {
            observeForever(observer);
        }

        public void subscribeForever(@NonNull Observer<T> observer) {
            observeForever(observer);
        }

        public void observeEventForever(@NonNull Observer<T> observer) {
            observeForever(observer);
        }

        public void unsubscribe(@NonNull Observer<T> observer) {
            removeObserver(observer);
        }

        public void removeEventObserver(@NonNull Observer<T> observer) {
            removeObserver(observer);
        }
    }
}
