/*
 * Keeps a process-wide list of activities so that a multi-screen flow can be closed at once.
 * Screens push themselves in and remove themselves, and finishAll finishes every listed activity
 * not already finishing, then clears the list and sets it to null. Each method catches and prints
 * any exception instead of throwing it.
 */
package com.belvelio.sasa.post.business.ad;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStack {
    public static CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<>();

    public static void push(Activity activity) {
        try {
            // finishAll leaves the list null, so the next push starts a fresh one.
            if (activities == null) {
                activities = new CopyOnWriteArrayList<>();
            }
            activities.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(Activity activity) {
        try {
            if (activities != null && activity != null) {
                activities.remove(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void finishAll() {
        try {
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            activities.clear();
            activities = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
