// Stand-in for LitePal (org.litepal, not served by Maven Central): runs one database task on LitePal's
// worker thread and hands its result to the listener on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncExecutor<R, L> {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "litepal-async");
        t.setDaemon(true);
        return t;
    });

    private L listener;
    private R result;
    private boolean done;

    /** The task starts at once; a listener set later still gets the result. */
    protected AsyncExecutor(Callable<R> task, R fallback) {
        WORKER.execute(() -> {
            R r;
            try {
                r = task.call();
            } catch (Exception e) {
                r = fallback;
            }
            finish(r);
        });
    }

    private synchronized void finish(R r) {
        result = r;
        done = true;
        if (listener != null) {
            deliver(listener, r);
        }
    }

    protected synchronized void setListener(L l) {
        listener = l;
        if (done && l != null) {
            deliver(l, result);
        }
    }

    private void deliver(L l, R r) {
        new Handler(Looper.getMainLooper()).post(() -> onFinish(l, r));
    }

    protected abstract void onFinish(L listener, R result);
}
