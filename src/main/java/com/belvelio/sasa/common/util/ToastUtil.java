/*
 * Every public entry point ends in the private show method, which drops empty text, picks the
 * application context, and wraps the toast-building work in a task. The task cancels the previous
 * toast, inflates the custom layout with the text and an optional icon, centres it, shows it and
 * records it in current. Because current is read and written only inside that task, and the task
 * always runs on the main thread, no lock is needed.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;

/**
 * Toasts in the app's own style, shown on the main thread from any thread. A new toast replaces
 * the one still showing.
 */
public class ToastUtil {

    /**
     * Bound to the main looper so that calls from background threads can post the task to the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The last toast shown; the next task cancels it before showing its own.
     */
    private static Toast current;

    public static void showCustomToastText(String text) {
        // Icon 0 means no icon, and the application instance is the context, so no Activity is
        // needed.
        show(BaseApplication.getInstance(), text, 0, Toast.LENGTH_SHORT);
    }

    public static void showCustomToastRes(int resId) {
        showCustomToastText(StringUtils2.getString(resId));
    }

    public static void showCustomToast(String text) {
        showCustomToastText(text);
    }

    /** Longer than LENGTH_SHORT is shown as LENGTH_LONG. */
    public static void showCustomToastWithDuration(String text, int durationMs) {
        // The cut-off is 2000 ms: 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG.
        show(BaseApplication.getInstance(), text, 0, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        showCustomToastText(text);
    }

    public static void show(int resId) {
        showCustomToastRes(resId);
    }

    public static void showToastText(String text) {
        showCustomToastText(text);
    }

    public static void showToastRes(int resId) {
        showCustomToastRes(resId);
    }

    /** Text with an icon above it. */
    public static void showIconToast(Context context, int textRes, int iconRes) {
        // The string is resolved on the caller's thread before any hop to the main thread, so
        // context must not be null.
        show(context, context.getString(textRes), iconRes, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String text, int iconRes, int duration) {
        // Null or "" returns before any thread hop, so no toast is shown and the current one is
        // not cancelled.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Uses the given context only when it has no application context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable task = () -> {
            if (current != null) {
                // Cancelling first stops toasts from queueing one after another.
                current.cancel();
            }
            // A null parent fits here because the toast itself owns the view.
            View view = LayoutInflater.from(app).inflate(R.layout.util_toast, null);
            ((TextView) view.findViewById(R.id.util_toast_text)).setText(text);
            ImageView icon = view.findViewById(R.id.util_toast_icon);
            // 0 is the "no icon" value; GONE also removes the icon's space, so the text stays
            // centred.
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            Toast toast = new Toast(app);
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            current = toast;
        };
        // Running synchronously on the main thread keeps calls in order there; posted tasks also
        // run in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
