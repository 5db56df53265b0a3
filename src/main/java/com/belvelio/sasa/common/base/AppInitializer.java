/*
 * Runs the launch tasks (logger, database, map SDK, network-change receiver) once per process.
 * Each task is guarded so that one failure doesn't stop the rest. Afterwards it sets the flag and
 * posts the finish event.
 */
package com.belvelio.sasa.common.base;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.receiver.NetChangeReceiver;
import com.belvelio.sasa.common.util.LogUtils;

import sun.mappal.MapSdk;

/**
 * Runs the launch tasks once, when the application is created. The splash screen reads
 * {@link #initialized}, or waits for {@link LiveBusKey#APP_LAUNCH_TASK_FINISH}.
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";
    private static final AppInitializer INSTANCE = new AppInitializer();

    public volatile boolean initialized;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    private AppInitializer() {
    }

    /**
     * synchronized with the flag check makes a concurrent or later call wait and then return
     * without rerunning the tasks. volatile lets the splash screen read the flag without the lock.
     */
    public synchronized void start(Application app) {
        if (initialized) {
            return;
        }
        run("logger", () -> LogUtils.initLogger(BaseApplication.isDebug()));
        run("database", () -> DbManager.init(app));
        run("map", () -> MapSdk.init(app));
        run("network", () -> app.registerReceiver(new NetChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)));
        // Set even when a task failed, and before the post, so a reader that misses the event
        // still finds true.
        initialized = true;
        LiveBus.getInstance().post(LiveBusKey.APP_LAUNCH_TASK_FINISH, Boolean.TRUE);
    }

    /** A failed task is reported and the remaining ones still run. */
    private static void run(String name, Runnable task) {
        // LinkageError also covers a class or native library that fails to load; other Errors
        // still propagate.
        try {
            task.run();
        } catch (RuntimeException | LinkageError e) {
            Log.e(TAG, "launch task " + name + " failed", e);
        }
    }
}
