/*
 * Sends the user back to the main wallet screen after a period of inactivity. Each resume and each
 * touch runs checkAutoLock, which lastTouchTime limits to one run per 30 seconds. A run compares
 * the shared last-activity time in WalletLockSp with AppConfig.defaultTimeoutMs, then either posts
 * the lock message at once or refreshes that time and posts the message with a delay. onPause
 * drops any pending message and resets the limit, so the next resume checks at once.
 */
package com.belvelio.sasa.wallet.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class WalletBaseActivity<T extends AbsViewModel> extends AbsLifecycleActivity<T> {

    protected boolean lockEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An isForget extra of true turns the lock off for this screen, and a lockEnabled of false
        // stays false.
        lockEnabled = lockEnabled && !getIntent().getBooleanExtra("isForget", false);
        if (lockEnabled) {
            WalletLockSp.getInstance().updateLastTime();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAutoLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lockHandler.removeMessages(0);
        lastTouchTime = 0L;
    }

    private long lastTouchTime = 0L;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        checkAutoLock();
        return super.dispatchTouchEvent(ev);
    }

    // Checked at most every 30 seconds; locks the wallet once the idle timeout has passed.
    private void checkAutoLock() {
        // Example: a touch 10 seconds after the last run returns here without rescheduling
        // anything.
        if (System.currentTimeMillis() - lastTouchTime < 30000L) {
            return;
        }
        lastTouchTime = System.currentTimeMillis();
        // The earlier message is removed first so that only one lock is ever pending.
        lockHandler.removeMessages(0);

        // When getLockMode() returns 3 (no lock), nothing is scheduled, although any pending lock was
        // already removed above.
        if (lockEnabled && WalletLockSp.getInstance().getLockMode() != 3) {
            if (System.currentTimeMillis() - WalletLockSp.getInstance().getLastTime() > AppConfig.defaultTimeoutMs) {
                lockHandler.sendEmptyMessage(0);
            } else {
                WalletLockSp.getInstance().updateLastTime();
                lockHandler.sendEmptyMessageDelayed(0, AppConfig.defaultTimeoutMs);
            }
        }
    }

    private Handler lockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                WalletLockSp.getInstance().clearLastTime();
                RouteNavigator.toMainWallet();
            }
        }
    };
}
