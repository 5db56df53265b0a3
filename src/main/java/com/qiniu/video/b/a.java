package com.qiniu.video.b;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screens of the shooting flow (obfuscated name a): a(activity) registers one when it opens, a()
 * closes those still open once the flow has produced its video.
 */
public class a {
    private static final List<WeakReference<Activity>> OPEN = new ArrayList<>();

    public static void a(Activity activity) {
        OPEN.add(new WeakReference<>(activity));
    }

    public static void a() {
        for (WeakReference<Activity> ref : OPEN) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        OPEN.clear();
    }
}
