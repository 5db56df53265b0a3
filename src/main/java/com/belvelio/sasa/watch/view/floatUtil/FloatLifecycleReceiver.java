/*
 * Follows activity lifecycle across the app and calls a FloatResumeListener whenever a tracked
 * activity resumes. The constructor registers this object both for the Application's activity
 * callbacks and as a receiver for system-dialog-close broadcasts. release undoes both
 * registrations and drops any pending delayed work. startedCount and resumedCount hold how many
 * activities are currently started and resumed. A delayed check after each pause sets inBackground
 * when nothing has resumed.
 */
package com.belvelio.sasa.watch.view.floatUtil;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

class FloatLifecycleReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    private FloatResumeListener callback;

    private boolean inBackground;
    private boolean includeListed;

    private Class[] activityClasses;

    private int startedCount;
    private int resumedCount;

    private Handler handler;

    /**
     * context must be the Application itself, since it is cast to Application. The no-argument
     * Handler binds to the calling thread's Looper, so this must be built on a thread that has
     * one, normally the main thread.
     */
    FloatLifecycleReceiver(Context context, boolean includeListed, Class[] activityClasses, FloatResumeListener listener) {
        this.includeListed = includeListed;
        this.activityClasses = activityClasses;
        this.callback = listener;
        handler = new Handler();

        ((Application) context).registerActivityLifecycleCallbacks(this);
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }


    /**
     * Stops tracking; context must be the one passed to the constructor.
     */
    void release(Context context) {
        handler.removeCallbacksAndMessages(null);
        ((Application) context).unregisterActivityLifecycleCallbacks(this);
        context.unregisterReceiver(this);
    }

    /**
     * A null list tracks every activity. Otherwise includeListed picks the mode: true tracks only
     * the listed classes, false tracks all others. For example, with classes {A}, an A instance is
     * tracked only when includeListed is true and a B instance only when it is false. isInstance
     * also matches subclasses.
     */
    private boolean isActivityTracked(Activity activity) {
        if (activityClasses == null) {
            return true;
        } else {
            for (Class cls : activityClasses) {
                if (cls.isInstance(activity)) {
                    return includeListed;
                }
            }
            return !includeListed;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;

        if (isActivityTracked(activity))
            callback.onResume();

        if (inBackground) {
            inBackground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;

        // The check waits 300 ms and reads resumedCount at that moment. Switching between
        // activities pauses one and resumes the next inside that window, so the count is above
        // zero again and inBackground stays false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumedCount == 0) {
                    inBackground = true;
                }
            }
        }, 300);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private static final String SYSTEMDIALOGREASONKEY = "reason";
    private static final String SYSTEMDIALOGREASONHOMEKEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEMDIALOGREASONKEY);
            if (SYSTEMDIALOGREASONHOMEKEY.equals(reason)) {

            }
        }
    }
}
