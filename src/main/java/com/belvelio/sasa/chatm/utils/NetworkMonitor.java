/*
 * Turns the close-system-dialogs broadcast into three listener callbacks, chosen by the
 * broadcast's reason extra. setListener must be called first because it creates the receiver.
 * start and stop register and unregister it on the context passed to the constructor, and a flag
 * on the receiver makes repeated calls of either one harmless.
 */
package com.belvelio.sasa.chatm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * @function:Home键监听. Between start() and stop() it reports the system-dialog broadcasts sent when
 * the user presses Home, opens the recent apps or long-presses Home.
 */
public class NetworkMonitor {

    /**
     * Extras key read from the broadcast, and below it the three reason values that get a
     * callback; any other reason is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "globalactions";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private NetworkMonitorListener listener;
    private KeyReceiver receiver;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void setListener(NetworkMonitorListener listener) {
        this.listener = listener;
        // Each call creates a fresh, unregistered receiver and drops the reference to any earlier
        // one, so start and stop then act only on the newest.
        this.receiver = new KeyReceiver();
    }

    /**
     * Registers the receiver; does nothing before setListener or when already started.
     */
    public void start() {
        // The flag prevents a second registration of the same receiver.
        if (receiver != null && !receiver.registered) {
            context.registerReceiver(receiver, filter);
            receiver.registered = true;
        }
    }

    public void stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which this check avoids.
        if (receiver != null && receiver.registered) {
            context.unregisterReceiver(receiver);
            receiver.registered = false;
        }
    }

    public interface NetworkMonitorListener {
        void onHomePressed();

        void onRecentPressed();

        void onLongPressed();
    }

    private class KeyReceiver extends BroadcastReceiver {
        /**
         * BroadcastReceiver cannot report whether it is registered, so start and stop track it
         * here.
         */
        boolean registered;

        @Override
        public void onReceive(Context context, Intent intent) {
            // listener can be null after setListener(null) while the receiver stays registered.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
                return;
            }
            // The reason may be absent; comparing from the constant side makes null fall through
            // to no callback.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                listener.onRecentPressed();
            } else if (SYSTEM_DIALOG_REASON_LONG_PRESS.equals(reason)) {
                listener.onLongPressed();
            }
        }
    }
}
