/*
 * Remembers the most recently set activity through a weak reference, so holding it here does not
 * keep that activity from being collected.
 */
package com.belvelio.sasa.common.friend;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {
    private static CurrentActivityHolder INSTANCE = new CurrentActivityHolder();

    private WeakReference<Activity> activityRef;

    private CurrentActivityHolder() {
    }

    public static CurrentActivityHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null before any set call, after null was set, or once the activity has been garbage
     * collected.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
