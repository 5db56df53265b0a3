/*
 * Static accessors that forward to UserCookies: the three user getters return the same UserInfo,
 * and isLoggedIn passes the login check through.
 */
package com.belvelio.sasa.common.user;

import com.belvelio.sasa.common.bean.UserInfo;

/**
 * The logged-in user; the value lives in UserCookies.
 */
public class UserManager {

    public static UserInfo getUser() {
        return UserCookies.getUserInfo();
    }

    public static UserInfo getCurrentUser() {
        return UserCookies.getUserInfo();
    }

    public static UserInfo getUserInfo() {
        return UserCookies.getUserInfo();
    }

    public static boolean isLoggedIn() {
        return UserCookies.isLoggedIn();
    }
}
