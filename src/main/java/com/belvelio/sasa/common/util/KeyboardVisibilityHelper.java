/*
 * Infers soft keyboard show and hide events from changes in the window's visible display height,
 * and reports them to a listener. attach builds a helper and then sets its callback. The helper's
 * constructor registers a global layout listener on the decor view. On each layout pass that
 * listener compares the visible frame height with the last recorded height.
 */
package com.belvelio.sasa.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Listen to keyboard visibility changes
 */

public class KeyboardVisibilityHelper {
    private final View decorView;
    /**
     * Visible height from the last kept layout pass; 0 means no baseline has been taken yet.
     */
    int lastVisibleHeight;
    private KeyboardListener listener;

    public KeyboardVisibilityHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                System.out.println("" + visibleHeight);
                // The first pass only records a baseline and reports nothing.
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                if (lastVisibleHeight == visibleHeight) {
                    return;
                }
                // A shrink of more than 200 px counts as the keyboard opening, e.g. 1800 to 1000
                // reports 800. A change of 200 or less updates nothing, so later passes still
                // compare against the older baseline.
                if (lastVisibleHeight - visibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                    }
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                if (visibleHeight - lastVisibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                    }
                    lastVisibleHeight = visibleHeight;
                    return;
                }
            }
        });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * The helper is not returned, so the listener cannot be swapped or cleared after attach.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        new KeyboardVisibilityHelper(activity).setListener(listener);
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }


}
