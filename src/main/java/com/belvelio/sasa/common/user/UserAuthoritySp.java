/*
 * Keeps the user's SettingAuthorityBean entries as one Gson JSON string in the "USER_AUTHORITY"
 * preferences, with a parsed copy held in memory. getAuthorities parses the stored string on first
 * use. updateAuthority changes the value of the entry with the same type, or appends a new entry,
 * and then writes the whole list back through setAuthorities. isAuthorityEnabled and
 * getAuthorityValue look an entry up by type and fall back to 0. Unlike the other stores here, the
 * key carries no user id.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.util.PrefsBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class UserAuthoritySp extends PrefsBase {
    private final String authorityKey = "user_authority";
    private static UserAuthoritySp instance;
    /**
     * In-memory cache. Once it is non-null, reads never go back to the stored string, and
     * setAuthorities replaces it.
     */
    private List<SettingAuthorityBean> authorities;

    private UserAuthoritySp(Context context) {
        super(context, "USER_AUTHORITY");
    }

    /**
     * Lazily built singleton using the application context, with double-checked locking on the
     * class.
     */
    public static final UserAuthoritySp getInstance() {
        if (instance == null) {
            synchronized (UserAuthoritySp.class) {
                if (instance == null) {
                    instance = new UserAuthoritySp(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The caller's list object itself becomes the cache. Later changes to that list are seen by
     * reads but are persisted only by the next call here.
     */
    public void setAuthorities(List<SettingAuthorityBean> authorities) {
        this.authorities = authorities;
        putString2(authorityKey, new Gson().toJson(authorities));
    }

    public void updateAuthority(SettingAuthorityBean authority) {
        // The cache is loaded first so that the update applies to the stored entries instead of
        // replacing them.
        getAuthorities();
        if (authorities != null) {
            boolean b = false;
            for (SettingAuthorityBean item : authorities) {
                // Types are compared with ==, and only the first matching entry is changed.
                if (item.getType() == authority.getType()) {
                    item.setValue(authority.getValue());
                    b = true;
                    break;
                }
            }
            if (!b) {
                authorities.add(authority);
            }
        } else {
            // Reached when getAuthorities yields null, such as when the stored JSON is the literal
            // null.
            authorities = new ArrayList<>();
            authorities.add(authority);
        }
        setAuthorities(authorities);
    }

    public List<SettingAuthorityBean> getAuthorities() {
        if (authorities == null) {
            // The "[]" default makes a user with nothing stored parse to an empty list.
            String json = getString(authorityKey, "[]");
            authorities = new Gson().fromJson(json, new TypeToken<List<SettingAuthorityBean>>() {
            }.getType());
        }
        return authorities;
    }

    public boolean isAuthorityEnabled(int authorityType) {
        if (authorities == null) {
            authorities = getAuthorities();
        }
        int value = 0;
        for (SettingAuthorityBean item : authorities) {
            if (item.getType() == authorityType) {
                value = item.getValue();
                break;
            }
        }
        // Only a value of exactly 1 counts as enabled. A missing type (value 0) or a value of 2
        // both give false.
        return value == 1;
    }

    public int getAuthorityValue(int authorityType) {
        if (authorities == null) {
            authorities = getAuthorities();
        }
        int value = 0;
        for (SettingAuthorityBean item : authorities) {
            if (item.getType() == authorityType) {
                value = item.getValue();
                break;
            }
        }
        // A missing type returns 0, which cannot be told apart from a stored 0.
        return value;
    }
}
