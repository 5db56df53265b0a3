/*
 * Adapts KeyboardVisibilityHelper's callbacks to a simpler listener for one activity: with() wraps
 * the activity, and setKeyboardListener hands the helper a listener that forwards shown and hidden
 * events.
 */
package com.belvelio.fendano.podcast.util;

import android.app.Activity;

import com.belvelio.sasa.common.util.KeyboardVisibilityHelper;

/**
 * Tells a screen when the soft keyboard opens or closes.
 */
public class KeyboardHelper {

    private final Activity activity;

    private KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardHelper with(Activity activity) {
        return new KeyboardHelper(activity);
    }

    public void setKeyboardListener(final KeyboardListener listener) {
        // Each call passes a new forwarding listener to attach; the keyboard height given to both
        // callbacks is dropped, so a KeyboardListener learns only that the state changed.
        KeyboardVisibilityHelper.attach(activity, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                listener.onKeyboardShow();
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                listener.onKeyboardHide();
            }
        });
    }

    public interface KeyboardListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
