/*
 * Wraps one SharedPreferences file named "KeyboardHeightCache" as a lazily built singleton, with
 * typed getters and setters over fixed keys. Some keys are global, while the cache slots and the
 * contact upload choice append the current user id from UserCookies at call time, so the same call
 * reads different entries after the user changes. Objects are converted with Gson and keyed by
 * their runtime class name. Many methods are aliases that forward to one getter or setter, so
 * either name reaches the same entry.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.LastSeenConfigBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.PrefsBase;
import com.belvelio.sasa.common.util.TimeUtil;

/**
 * General app preferences: keyboard height, connection times, cache slots, guide flags and
 * objects stored as JSON under their class name.
 */
public class KeyboardHeightCache extends PrefsBase {

    /** Version of the keyboard height measurement; older cached heights are cleared. */
    private static final int CACHE_VERSION = 19101601;
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    /**
     * Prefix of the per-user slot keys; slotKey completes it as prefix + user id + "_" + slot.
     */
    private static final String KEY_CACHE_SLOT = "cache_slot_";
    private static final String KEY_CACHE_VERSION = "cache_version_";
    private static final String KEY_FLOAT_URL = "float_url";
    private static final String KEY_CLEAR_TIME = "cache_clear_time";
    private static final String KEY_CLEAR_DAYS = "cache_clear_days";
    private static final String KEY_CONTACT_UPLOAD = "contact_upload_permission";
    private static final String KEY_COUNTRY_ID = "country_code_id";
    private static final String KEY_INVITED_BY = "invited_by";
    private static final String KEY_PING_ACK_TIME = "last_ping_ack_time";
    private static final String KEY_PING_TIME = "last_ping_time";
    private static final String KEY_QUICK_CHECK_TIME = "quick_check_change_time";
    private static final String KEY_CONNECTED_TIME = "connected_time";
    private static final String KEY_LAST_CONNECTED_TIME = "last_connected_time";

    private static KeyboardHeightCache instance;

    private KeyboardHeightCache(Context context) {
        super(context, "KeyboardHeightCache");
    }

    /**
     * Double-checked creation with the application context, so the instance outlives any activity;
     * the second null test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static KeyboardHeightCache getInstance() {
        if (instance == null) {
            synchronized (KeyboardHeightCache.class) {
                if (instance == null) {
                    instance = new KeyboardHeightCache(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public static KeyboardHeightCache get() {
        return getInstance();
    }

    // ---------- keyboard height ----------

    public int getKeyboardHeight() {
        // 0 means no height has been measured yet, and it is also what a read returns after
        // clearCache, which removes this key.
        return getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    public void setKeyboardHeight(int height) {
        putInt2(KEY_KEYBOARD_HEIGHT, height);
    }

    public int getHeight() {
        return getKeyboardHeight();
    }

    public void setHeight(int height) {
        setKeyboardHeight(height);
    }

    public void saveHeight(int height) {
        setKeyboardHeight(height);
    }

    /** Cached height version of the given user; 0 when none was stored. */
    public int getCacheVersion(String uid) {
        // The key is the version prefix plus the uid passed in, not the logged-in user, so callers
        // choose whose entry they read; updateCache writes CACHE_VERSION there, so a caller can
        // compare the two to tell a stale measurement.
        return getInt(KEY_CACHE_VERSION + uid, 0);
    }

    public void updateCache(String uid) {
        putInt2(KEY_CACHE_VERSION + uid, CACHE_VERSION);
    }

    /** Clears the given cache slot and the measured keyboard height. */
    public void clearCache(int slot) {
        // Both removals go into one editor and commit writes them synchronously, so a read right
        // after this returns the defaults: "" for the slot and 0 for the height. The slot key is
        // built from the current user.
        prefs.edit().remove(slotKey(slot)).remove(KEY_KEYBOARD_HEIGHT).commit();
    }

    // ---------- cache slots (per user) ----------

    private String slotKey(int slot) {
        // Example: user id 7 and slot 3 give "cache_slot_7_3", so each user has separate slots and
        // the same slot number never mixes users.
        return KEY_CACHE_SLOT + UserCookies.getUserInfo().getUserId() + "_" + slot;
    }

    public String getCache(int slot) {
        // Returns "" both for a slot never written and for one removed by clearCache.
        return getString(slotKey(slot), "");
    }

    public void putCache(int slot, String value) {
        putString2(slotKey(slot), value);
    }

    public void update(int slot, String value) {
        putCache(slot, value);
    }

    public void save(int slot, String value) {
        putCache(slot, value);
    }

    public void saveContactsState(int slot, String value) {
        putCache(slot, value);
    }

    // ---------- strings and objects ----------

    public String getString(String key) {
        return getString(key, "");
    }

    public void putString(String key, String value) {
        putString2(key, value);
    }

    public String get(String key) {
        return getString(key, "");
    }

    public void put(String key, String value) {
        putString2(key, value);
    }

    public <T> T get(Class<T> cls) {
        return getObject(cls);
    }

    public void put(Object object) {
        putObject(object);
    }

    public <T> T getObject(Class<T> cls) {
        // The fully qualified class name is the key, so only objects saved with exactly this
        // runtime class are found; an object of a subclass was stored under the subclass name.
        String json = getString(cls.getName(), "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, cls);
        } catch (Exception e) {
            // Stored JSON that no longer parses into cls yields null, the same answer as no stored
            // value, so callers must handle null either way.
            return null;
        }
    }

    public void putObject(Object object) {
        // A null object is ignored because its class, and so its key, cannot be known; the earlier
        // value stays.
        if (object != null) {
            putString2(object.getClass().getName(), GsonProvider.getGson().toJson(object));
        }
    }

    public void saveObject(Object object) {
        putObject(object);
    }

    public LastSeenConfigBean getLastSeenConfig() {
        return getObject(LastSeenConfigBean.class);
    }

    public void saveLastSeenConfig(LastSeenConfigBean config) {
        putObject(config);
    }

    // ---------- floating web page ----------

    public String getFloatUrl() {
        return getString(KEY_FLOAT_URL, "");
    }

    public void setFloatUrl(String url) {
        putString2(KEY_FLOAT_URL, url);
    }

    public void save(String floatUrl) {
        setFloatUrl(floatUrl);
    }

    // ---------- cache clearing ----------

    /** Time of the last automatic cache clear, in seconds; 0 when none happened. */
    public long getLastClearTime() {
        return getLong(KEY_CLEAR_TIME, 0L);
    }

    public void saveClearTime() {
        // Stored in seconds from TimeUtil.serverSeconds, the unit getLastClearTime documents;
        // comparing it with millisecond values would be off by a factor of 1000.
        putLong2(KEY_CLEAR_TIME, TimeUtil.serverSeconds());
    }

    public long getClearIntervalDays() {
        // Defaults to 7 days when no interval was set; the stored int widens to long.
        return getInt(KEY_CLEAR_DAYS, 7);
    }

    public void setCacheClearDays(int days) {
        putInt2(KEY_CLEAR_DAYS, days);
    }

    // ---------- account ----------

    /** 1 allowed, -1 refused, 0 not asked yet. */
    public int getContactUploadPermission() {
        // Keyed per logged-in user, so a user who was never asked reads 0.
        return getInt(KEY_CONTACT_UPLOAD + UserCookies.getUserInfo().getUserId(), 0);
    }

    public void setContactUploadPermission(int permission) {
        putInt2(KEY_CONTACT_UPLOAD + UserCookies.getUserInfo().getUserId(), permission);
    }

    public String getCountryId() {
        return getString(KEY_COUNTRY_ID, "");
    }

    public void setCountryCodeId(String countryId) {
        putString2(KEY_COUNTRY_ID, countryId);
    }

    public long getInvitedBy() {
        return getLong(KEY_INVITED_BY, 0L);
    }

    public void setInvitedBy(long userId) {
        putLong2(KEY_INVITED_BY, userId);
    }

    // ---------- connection times (ms) ----------

    public long getLastPingAckTime() {
        return getLong(KEY_PING_ACK_TIME, 0L);
    }

    /** A heartbeat answer arrived. */
    public void setLastHeartbeat(long time) {
        putLong2(KEY_PING_ACK_TIME, time);
    }

    public void setLastPingTime(long time) {
        putLong2(KEY_PING_TIME, time);
    }

    public void setQuickCheckChangeTime(long time) {
        putLong2(KEY_QUICK_CHECK_TIME, time);
    }

    /** Connect time; a fresh connection also counts as an answer, 0 clears both. */
    public void setConnectedTime(long time) {
        // Writing the ping-ack key too means getLastPingAckTime is never older than the latest
        // connect time; for example, setConnectedTime(5000) followed by getLastPingAckTime() gives
        // 5000 until the next heartbeat is stored.
        putLong2(KEY_CONNECTED_TIME, time);
        putLong2(KEY_PING_ACK_TIME, time);
    }

    public void setLastConnectedTime(long time) {
        putLong2(KEY_LAST_CONNECTED_TIME, time);
    }
}
