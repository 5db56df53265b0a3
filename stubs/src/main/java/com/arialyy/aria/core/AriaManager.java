// Stand-in for Aria's AriaManager (not served): keeps the application context; destroy() drops the
// registered receivers.
package com.arialyy.aria.core;

import android.content.Context;
import android.view.View;

import com.arialyy.aria.core.download.TaskScheduler;

public class AriaManager {
    private static final AriaManager INSTANCE = new AriaManager();
    private Context context;

    public static AriaManager getInstance() {
        return INSTANCE;
    }

    void takeContext(Object obj) {
        if (context != null) {
            return;
        }
        if (obj instanceof Context) {
            context = ((Context) obj).getApplicationContext();
        } else if (obj instanceof View) {
            context = ((View) obj).getContext().getApplicationContext();
        } else if (obj instanceof androidx.fragment.app.Fragment && ((androidx.fragment.app.Fragment) obj).getContext() != null) {
            context = ((androidx.fragment.app.Fragment) obj).requireContext().getApplicationContext();
        }
    }

    /** The application context; found through ActivityThread when no Context was passed yet. */
    public Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("Aria has no context", e);
            }
        }
        return context;
    }

    public void destroy() {
        TaskScheduler.get().clearReceivers();
    }
}
