package com.belvelio.sasa.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog that is shown without taking window focus, so a full-screen (immersive) activity below
 * keeps its hidden system bars; focus is given back once the dialog is on screen so its buttons work.
 */
public class NotFocusableDialog extends Dialog {

    public NotFocusableDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            super.show();
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        Activity owner = getOwnerActivity();
        if (owner == null && getContext() instanceof ContextWrapper) {
            Context base = ((ContextWrapper) getContext()).getBaseContext();
            owner = base instanceof Activity ? (Activity) base : null;
        }
        if (owner != null) {
            window.getDecorView().setSystemUiVisibility(
                    owner.getWindow().getDecorView().getSystemUiVisibility());
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
