/*
 * A LinearLayout that passes the call state to an AVControlLayout: setConnected(true) shows its
 * voice call controls, and false does nothing. No constructor assigns controlLayout, so it must be
 * set before a true call.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class VideoBtControlView extends LinearLayout {
    AVControlLayout controlLayout;
    private boolean connected = false;

    public VideoBtControlView(Context context) {
        super(context);
    }

    public VideoBtControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBtControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setConnected(boolean connected) {
        if (connected) {
            controlLayout.showVoiceCallControls();
        }
    }
}
