/*
 * Pairs a Dialog with the Activity it belongs to and an int priority. The Activity is held only
 * through a WeakReference, so this bean does not keep the Activity alive. The Dialog is held by a
 * normal strong reference.
 */
package com.belvelio.sasa.common.bean;

import android.app.Activity;
import android.app.Dialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class DialogShowBean implements Serializable {


    private WeakReference<Activity> activityWeakReference;//context
    private Dialog dialog;
    private int priority;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DialogShowBean(Activity context, Dialog dialog, int priority) {
        // The reference is set once here and has no setter. Its get() can return null after the
        // Activity has been collected, so callers must check it before use.
        this.activityWeakReference = new WeakReference<Activity>(context);
        this.dialog = dialog;
        this.priority = priority;
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    /**
     * Prints the WeakReference object itself, not the Activity it points to.
     */
    @Override
    public String toString() {
        return "DialogShowBean{" +
                "activityWeakReference=" + activityWeakReference +
                ", dialog=" + dialog +
                ", priority=" + priority +
                '}';
    }
}
