/*
 * Shows a dialog the user can't cancel, telling them the network dropped during a call, and counts
 * down 30 seconds in its text. Each show() replaces any running timer with a new one. dismiss()
 * and stopCountDown() cancel the timer, and when it runs out the plain tip comes back while the
 * dialog stays open.
 */
package com.belvelio.sasa.chatm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;

import com.belvelio.sasa.chatm.R;

/**
 * Description：通话中网络断开提示. Shows the tip with the seconds left before the call is given up;
 * the countdown starts with show() and stops with stopCountDown() or dismiss().
 */
public class AvNetWorkDialog extends Dialog {

    private static final long COUNT_DOWN_MS = 30 * 1000L;

    private final TextView tipView;
    private CountDownTimer countDownTimer;

    public AvNetWorkDialog(Context context) {
        super(context);
        setCancelable(false);
        tipView = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(R.string.av_network_unavailable);
        setContentView(tipView);
    }

    @Override
    public void show() {
        super.show();
        // Cancels a timer left from an earlier show(), so a second show() doesn't leave two timers
        // writing to the same text.
        stopCountDown();
        countDownTimer = new CountDownTimer(COUNT_DOWN_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: with 29400 ms left the text shows 29.
                tipView.setText(getContext().getString(R.string.av_network_unavailable_count_down, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                tipView.setText(R.string.av_network_unavailable);
            }
        };
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void dismiss() {
        stopCountDown();
        super.dismiss();
    }
}
