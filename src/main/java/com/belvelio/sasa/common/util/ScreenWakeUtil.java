/*
 * Turns the screen on by disabling the keyguard and briefly taking a wake lock. The
 * ACQUIRE_CAUSES_WAKEUP flag makes acquiring the lock switch the screen on. The lock is released
 * straight away, so it does not keep the screen on afterwards.
 */
package com.belvelio.sasa.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 亮度屏工具类
 */
public class ScreenWakeUtil {
    public static void wakeScreen(Context context) {

        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");

        kl.disableKeyguard();// 解锁

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");    //点亮屏幕

        wl.acquire();

        wl.release();

    }
}
