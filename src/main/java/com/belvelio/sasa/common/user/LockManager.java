/*
 * Holds app-lock settings in the "AppLock" preferences file through a lazily built singleton. The
 * lock type and pattern keys append the logged-in user's id, so each user keeps their own lock,
 * while the locked flag is one global key that survives a restart. The other boolean flags live
 * only in memory and start false each time the process starts.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.PrefsBase;

/**
 * App lock of the current user. Lock type and pattern are stored per user; lock type 3 means no
 * lock. The other flags hold the state of the running app.
 */
public class LockManager extends PrefsBase {

    private static final String KEY_LOCK_TYPE = "app_lock_type";
    private static final String KEY_PATTERN = "app_lock_pattern";
    private static final String KEY_LOCKED = "app_locked";

    private static LockManager instance;

    /**
     * These fields are not persisted; each starts false in a new process and only the setters
     * change them.
     */
    private boolean forgotPassword;
    private boolean unlocked;
    private boolean passwordVerified;
    private boolean needLock;
    private boolean pendingFlag;
    private boolean backToForeground;

    private LockManager(Context context) {
        super(context, "AppLock");
    }

    public static LockManager getInstance() {
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private String key(String name) {
        // Example: "app_lock_type" and user id 12 give "app_lock_type12"; the id is read on every
        // call, so after a user change the other user's values are read.
        return name + UserCookies.getUserInfo().getUserId();
    }

    public int getLockType() {
        // 3 is returned when this user never set a type, so a new user starts with no lock.
        return getInt(key(KEY_LOCK_TYPE), 3);
    }

    public void setLockType(int lockType) {
        putInt2(key(KEY_LOCK_TYPE), lockType);
    }

    public int getLockState() {
        return getLockType();
    }

    public String getPattern() {
        // Returns "" when this user has stored no pattern.
        return getString(key(KEY_PATTERN), "");
    }

    public void setPattern(String pattern) {
        putString2(key(KEY_PATTERN), pattern);
    }

    public String getLockPattern() {
        return getPattern();
    }

    /** Set while the lock screen is up; a launch that finds it set ends the session. */
    public boolean isLocked() {
        return getBoolean(KEY_LOCKED, false);
    }

    public void setLocked(boolean locked) {
        putBoolean2(KEY_LOCKED, locked);
    }

    public void setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    /**
     * Only true clears the stored locked flag, so an unlock outlasts the process; false changes
     * just the in-memory field and leaves the stored flag as it was.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        if (unlocked) {
            setLocked(false);
        }
    }

    public void setPasswordVerified(boolean passwordVerified) {
        this.passwordVerified = passwordVerified;
    }

    public boolean isNeedLock() {
        return needLock;
    }

    public void setNeedLock(boolean needLock) {
        this.needLock = needLock;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public boolean isBackToForeground() {
        return backToForeground;
    }

    public void setBackToForeground(boolean backToForeground) {
        this.backToForeground = backToForeground;
    }
}
