package com.qiniu.video.b;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screens of the shooting flow: register(activity) registers one when it opens, finishAll()
 * closes those still open once the flow has produced its video.
 */
public class ShootingScreens {
    private static final List<WeakReference<Activity>> OPEN = new ArrayList<>();

    public static void register(Activity activity) {
        OPEN.add(new WeakReference<>(activity));
    }

    public static void finishAll() {
        for (WeakReference<Activity> ref : OPEN) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        OPEN.clear();
    }
}
