package com.belvelio.sasa.common.user;

import com.belvelio.sasa.common.bean.UserInfo;

/**
 * The logged-in user; the value lives in UserCookies.
 */
public class CookiesSP {

    public static UserInfo getCookies() {
        return UserCookies.getUserInfo();
    }
}
