package com.belvelio.sasa.live.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belvelio.sasa.live.interfaces.OnPositionChangeListener;

/**
 * Watches the soft keyboard over a live room's content view and reports the visible height and
 * the keyboard height (0 when closed) whenever the keyboard height changes.
 */
public class CommentPanel implements ViewTreeObserver.OnGlobalLayoutListener {

    /** A covered strip smaller than this is the navigation bar, not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final Context context;
    private final View rootView;
    private final OnPositionChangeListener listener;
    private int keyboardHeight = -1;

    public CommentPanel(Context context, View rootView, OnPositionChangeListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
    }

    public void attach() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int covered = screenHeight - visible.bottom;
        int height = covered > MIN_KEYBOARD_HEIGHT ? covered : 0;
        if (height != keyboardHeight) {
            keyboardHeight = height;
            listener.onPositionChanged(visible.height(), height);
        }
    }
}
