package com.belvelio.sasa.post;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts of the moment screens.
 */
public class PostToast {

    private PostToast() {
    }

    /** Shows msg briefly; an empty message shows nothing. */
    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
