/*
 * Wallet lock settings in the "wallet_lock" preferences. Each key is a fixed prefix followed by
 * the current user id, read on each call. The store holds a pattern string, a lock type, and
 * timestamps taken from System.currentTimeMillis. getLockState, getLastUnlockTime,
 * getLastVerifyTime and updateVerifyTime only forward to other methods, so they read and write the
 * same stored values.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

public class WalletLockSp extends PrefsBase {
    private static WalletLockSp instance;
    /**
     * The user id is appended with no separator: "wallet_lock_pattern" plus id 42 gives
     * "wallet_lock_pattern42".
     */
    private final String patternKey = "wallet_lock_pattern";
    private final String typeKey = "wallet_lock_type";
    private final String lastTimeKey = "wallet_last_time";
    private final String touchErrTimeKey = "wallet_touch_err_time";

    private WalletLockSp(Context context) {
        super(context, "wallet_lock");
    }

    public static final WalletLockSp getInstance() {
        if (instance == null) {
            synchronized (WalletLockSp.class) {
                if (instance == null) {
                    instance = new WalletLockSp(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void setPattern(String pattern) {
        String key = patternKey + UserCookies.getUserInfo().getUserId();
        putString2(key, pattern);
    }

    public String getPattern() {
        String key = patternKey + UserCookies.getUserInfo().getUserId();
        // Returns an empty string when the current user has no stored pattern.
        return getString(key, "");
    }

    public void setLockType(int type) {
        String key = typeKey + UserCookies.getUserInfo().getUserId();
        putInt2(key, type);
    }

    // 将上次时间重置为0
    public void clearLastTime() {
        String key = lastTimeKey + UserCookies.getUserInfo().getUserId();
        // Stores 0, the same value getLastTime returns by default, so a cleared time and a
        // never-set time look alike.
        putLong2(key, 0);
    }

    // 将上次时间更新为当前时间
    public void updateLastTime() {
        String key = lastTimeKey + UserCookies.getUserInfo().getUserId();
        // Wall-clock milliseconds, so a change to the device clock shifts later comparisons
        // against this value.
        long nowTime = System.currentTimeMillis();
        putLong2(key, nowTime);
    }

    public long getLastTime() {
        String key = lastTimeKey + UserCookies.getUserInfo().getUserId();
        return getLong(key, 0);
    }

    /**
     * 更新触摸错误时间
     */
    public void updateTouchErrTime() {
        String key = touchErrTimeKey + UserCookies.getUserInfo().getUserId();
        long nowTime = System.currentTimeMillis();
        putLong2(key, nowTime);
    }

    /**
     * 最大错误次数
     */
    public int getMaxErrorCount() {
        // A fixed constant, not a stored setting.
        return 3;
    }

    /** Lock mode of the wallet: the stored lock type; 3 means no lock. */
    public int getLockMode() {
        String key = typeKey + UserCookies.getUserInfo().getUserId();
        // Users with no stored type get 3, so getLockStatus reports "off" for them.
        return getInt(key, 3);
    }

    public int getLockState() {
        // Returns exactly the getLockMode value.
        return getLockMode();
    }

    /** "on" while a wallet lock is set, otherwise "off". */
    public String getLockStatus() {
        return getLockMode() == 3 ? "off" : "on";
    }

    /** Time of the last successful unlock; same value as getLastTime. */
    public long getLastUnlockTime() {
        return getLastTime();
    }

    public long getLastVerifyTime() {
        // Reads the same stored timestamp as getLastTime.
        return getLastTime();
    }

    /** Same as updateLastTime. */
    public void updateVerifyTime() {
        updateLastTime();
    }
}
