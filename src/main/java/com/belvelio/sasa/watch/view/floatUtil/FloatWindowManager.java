/*
 * Keeps a single static instance that owns one overlay view and its window layout params.
 * Builder.build() destroys any previous instance and creates a new one, and show() must then be
 * called on getInstance(). show() sets up a lifecycle receiver that re-adds the view when a
 * matching activity resumes. It also adds the view now if overlay permission is granted, or
 * otherwise waits on a listener from the permission screen. The added flag stops double adds, and
 * the closed flag stops re-adds after a close or a refusal. close() releases the receiver, removes
 * the view and clears the instance; dismiss, clear and destroy all do the same.
 */
package com.belvelio.sasa.watch.view.floatUtil;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * One floating window (the mini player) shown over the app through the WindowManager. Built with
 * with(context)...build(), shown with getInstance().show(), removed with close/dismiss/clear/destroy.
 */
public class FloatWindowManager {

    /**
     * This is null until build() and null again after close(), so getInstance().show() needs a
     * build first.
     */
    private static FloatWindowManager instance;

    private final Builder builder;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private FloatLifecycleReceiver lifecycleReceiver;
    private boolean added;
    private boolean closed;

    private FloatWindowManager(Builder builder) {
        this.builder = builder;
        this.windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        int type;
        // Apps must use TYPE_APPLICATION_OVERLAY from Android 8.0 on; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath, and RGBA_8888
        // allows translucent pixels.
        params = new WindowManager.LayoutParams(builder.width, builder.height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // TOP is always added, so y counts down from the top edge; with the default LEFT, x counts
        // from the left edge.
        params.gravity = builder.gravity | Gravity.TOP;
        params.x = builder.x;
        params.y = builder.y;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /**
     * Adds the window, asking for the overlay permission first when it is missing. It comes back
     * whenever a tracked activity resumes, until it is closed.
     */
    public void show() {
        // Calling show() again clears a close left by an earlier permission refusal.
        closed = false;
        // The receiver is created once per instance, and its callback adds the window only while
        // it is not closed.
        if (lifecycleReceiver == null) {
            lifecycleReceiver = new FloatLifecycleReceiver(builder.context.getApplicationContext(), builder.includeListed,
                    builder.activityClasses, () -> {
                        if (!closed) {
                            addWindow();
                        }
                    });
        }
        // Without permission the listener decides: onVisible adds the window, and onHidden marks
        // it closed so later resumes do not bring it back.
        if (OverlayPermissionChecker.isGranted(builder.context)) {
            addWindow();
        } else {
            FloatActivity.addFloatListener(builder.context, new FloatVisibilityListener() {
                @Override
                public void onVisible() {
                    if (!closed) {
                        addWindow();
                    }
                }

                @Override
                public void onHidden() {
                    closed = true;
                }
            });
        }
    }

    private void addWindow() {
        // Nothing is added if the view is already added, no view was set, or permission is missing
        // at this moment.
        if (added || builder.view == null || !OverlayPermissionChecker.isGranted(builder.context)) {
            return;
        }
        windowManager.addView(builder.view, params);
        added = true;
        // The fade-in runs only when a positive duration was given.
        if (builder.duration > 0) {
            builder.view.setAlpha(0f);
            builder.view.animate().alpha(1f).setDuration(builder.duration).setInterpolator(builder.interpolator).start();
        }
    }

    private void removeWindow() {
        closed = true;
        if (added) {
            // The view is removed synchronously, so it can be added again straight away by a newly
            // built instance.
            windowManager.removeViewImmediate(builder.view);
            added = false;
        }
    }

    /** Removes the window; a later build() makes a new one. */
    public static void close() {
        if (instance != null) {
            if (instance.lifecycleReceiver != null) {
                // The receiver is released with the same application context it was created with.
                instance.lifecycleReceiver.release(instance.builder.context.getApplicationContext());
                instance.lifecycleReceiver = null;
            }
            instance.removeWindow();
            instance = null;
        }
    }

    public static void dismiss() {
        close();
    }

    public static void clear() {
        close();
    }

    /** Removes the window and stops following the activities. */
    public static void destroy() {
        close();
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int x;
        private int y;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        /**
         * LEFT, combined with the TOP added in the constructor, places the default window from the
         * top-left corner.
         */
        private int gravity = Gravity.LEFT;
        private boolean includeListed;
        private Class[] activityClasses;
        private long duration;
        private TimeInterpolator interpolator;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * includeListed true: shown only on the listed activities; false: on all others.
         */
        public Builder setExcluded(boolean includeListed, Class[] activityClasses) {
            this.includeListed = includeListed;
            this.activityClasses = activityClasses;
            return this;
        }

        public Builder setAnimation(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /** Replaces any window built before. */
        public void build() {
            // Tearing down the previous instance first means only one window and one receiver
            // exist at a time.
            destroy();
            instance = new FloatWindowManager(this);
        }
    }
}
