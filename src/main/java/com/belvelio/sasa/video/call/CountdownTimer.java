/*
 * Counts a LiveData value down from 5 to 0, one step per second, driven by delayed Handler
 * messages with what 1 that each schedule the next until the value reaches 0. updateVisibility
 * ties the count to a view: showing it restarts from 5, hiding it stops ticking without resetting
 * the value. After release the handler is null, so start and pause do nothing.
 */
package com.belvelio.sasa.video.call;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

public class CountdownTimer {
    /**
     * The no-argument Handler binds to the looper of the thread constructing this object, and
     * LiveData.setValue must run on the main thread, so the timer belongs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int value = getRemainingSeconds().getValue() - 1;
            getRemainingSeconds().setValue(value);
            if (value != 0) {
                scheduleTick();
            }
        }
    };

    private MutableLiveData<Integer> remainingSeconds;

    public MutableLiveData<Integer> getRemainingSeconds() {
        if (remainingSeconds == null) {
            remainingSeconds = new MutableLiveData<>();
        }
        return remainingSeconds;
    }

    public void start() {
        if (handler != null) {
            handler.removeMessages(1);
            getRemainingSeconds().setValue(5);
            scheduleTick();
        }
    }

    private void scheduleTick() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 1000);
    }

    public void pause() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
    }

    public void updateVisibility(View button, boolean show) {
        if (button != null) {
            if (show) {
                button.setVisibility(View.VISIBLE);
                start();
            } else {
                button.setVisibility(View.GONE);
                pause();
            }
        }
    }
}
