/*
 * Keeps one shared, ordered list of open activities so callers can finish one activity, all of
 * them, or those of given classes. Activities enter through push and leave through remove or
 * clear. finishAll and finishClasses only call finish and leave the list entries in place, so
 * remove or clear must follow to drop them.
 */
package com.belvelio.sasa.common.friend;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class ActivityStack {
    /**
     * Holds strong references in push order. Null is never added, but the same activity pushed
     * twice appears twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    //添加activity 到管理器中
    public void push(Activity activity) {
        if (activity != null)
            activities.add(activity);
    }

    //从管理器中移除activity
    public void remove(Activity activity) {
        // Finishes every entry identical to the given activity, then removes only its first
        // occurrence from the list.
        if (activity != null) {
            if (activity != null && activities.size() > 0) {
                for (Activity a : activities) {
                    if (a != null && a == activity) {
                        a.finish();
                    }

                }
                activities.remove(activity);
            }
        }
    }

    //关闭所有activity
    public void finishAll() {
        // Each finish is wrapped on its own, so one activity throwing does not stop the rest from
        // being finished.
        try {
            if (activities.size() > 0) {
                for (Activity a : activities) {
                    if (a != null) {
                        try {
                            a.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops all references without finishing anything.
     */
    public void clear() {
        if (activities != null && activities.size() > 0) {
            activities.clear();
        }
    }

    /**
     * 关闭指定activity
     *
     * @param cls 指定activity类型
     */
    public void finishClasses(Class<?>... cls) {
        // Matches exact runtime classes only, so a subclass of a listed class is not finished.
        try {
            if (activities.size() > 0) {
                for (Activity activity : activities) {
                    for (Class aClass : cls) {
                        if (activity != null && aClass == activity.getClass()) {
                            activity.finish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
