/*
 * Sends events by name with an optional Bundle, passing them to LiveBus unless the static disabled
 * flag is set.
 */
package com.belvelio.sasa.common.mvvm.event;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件调度器
 */

public class EventDispatcher {
    private static ConcurrentHashMap<String, Observer> observers = new ConcurrentHashMap<>();
    private static boolean disabled = false;//是否禁用事件分发

    /**
     * 发送事件
     *
     * @param key  事件id
     * @param data 事件数据
     */
    public static void post(@NonNull String key, Bundle data) {
        // While disabled is true every post returns here and nothing reaches LiveBus.
        if (disabled) return;

        LiveBus.getInstance().post(key, data);
    }
}
