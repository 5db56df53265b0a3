/*
 * Shows dialogs one at a time in priority order, where a smaller priority number wins. enqueue
 * adds and sorts the entry, and shows the head at once if nothing is current or the new entry
 * outranks the current one. Each dialog shown gets a dismiss listener that removes its entry and
 * shows the next head when no queued dialog is still visible. An entry whose activity is gone is
 * discarded before it can be shown.
 */
package com.belvelio.sasa.common.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.belvelio.sasa.common.bean.DialogShowBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogQueue {
    private static final String TAG = "e";
    private static DialogQueue INSTANCE;

    private final List<DialogShowBean> queue = new ArrayList<>();
    /**
     * The entry last picked as head by showNext. It is null when nothing has been picked or after
     * that entry's dialog was dismissed.
     */
    private DialogShowBean currentDialog;

    private DialogQueue() {

    }

    public static DialogQueue getInstance() {
        if (INSTANCE == null) {
            synchronized (DialogQueue.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DialogQueue();
                }
            }
        }
        return INSTANCE;
    }

    public boolean isActivityAlive(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void enqueue(DialogShowBean bean) {
        if (bean != null) {
            queue.add(bean);
            // Collections.sort is stable, so dialogs of equal priority keep arrival order.
            // Example: priorities 3, 1, 3 sort to 1, 3, 3, with the two 3s in the order they came.
            Collections.sort(queue, (o1, o2) -> {
                return comparePriority(o1, o2);
            });
            if (shouldShowNow(bean)) {
                showNext();
            }
        }
    }

    private static int comparePriority(DialogShowBean a, DialogShowBean b) {
        if (a.getPriority() < b.getPriority())
            return -1;
        else if (a.getPriority() > b.getPriority())
            return 1;
        else
            return 0;
    }

    private boolean shouldShowNow(DialogShowBean bean) {
        if (currentDialog == null)
            return true;
        // A new entry of equal priority waits; it only interrupts when its number is strictly
        // smaller.
        return bean.getPriority() < currentDialog.getPriority();
    }

    /**
     * Returns false for an empty queue, which stops the dismiss listener from calling showNext
     * with nothing to show.
     */
    private boolean hasNoneShowing() {
        if (queue.size() == 0)
            return false;
        for (DialogShowBean bean : queue) {
            Dialog dialog = bean.getDialog();
            if (dialog != null && dialog.isShowing())
                return false;
        }
        return true;
    }

    private synchronized void onDialogDismissed(DialogInterface di) {
        if (queue.size() > 0) {
            int index = indexOfDialog(di);
            // A dialog not found in the queue leaves currentDialog unchanged.
            if (index != -1) {
                queue.remove(index);
                currentDialog = null;
            }
        }
    }

    public void clear() {
        queue.clear();
        currentDialog = null;
        // Resetting the singleton makes the next getInstance call build a fresh queue.
        INSTANCE = null;
    }

    private int indexOfDialog(DialogInterface d) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getDialog() == d)
                return i;
        }
        return -1;
    }

    /**
     * A head whose activity is gone is dropped and the next head is tried.
     */
    private void showNext() {
        if (queue.size() > 0) {
            currentDialog = queue.get(0);
            //当弹窗绑定的Activity不存在了，就不弹了
            WeakReference<Activity> activityWeakReference=currentDialog.getActivityWeakReference();
            if (activityWeakReference!=null&&isActivityAlive(activityWeakReference.get())){
                Dialog dialog = currentDialog.getDialog();
                // A dialog that is already showing only becomes current; it gets no new listener
                // and is not shown again.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setOnDismissListener(onDismissListener);
                    dialog.show();
                }
            }else{
                Log.i("mzh", currentDialog.toString());
                queue.remove(0);
                currentDialog = null;
                showNext();
            }
        }
    }

    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            onDialogDismissed(dialogInterface);
            if (hasNoneShowing())
                showNext();
        }
    };
}
