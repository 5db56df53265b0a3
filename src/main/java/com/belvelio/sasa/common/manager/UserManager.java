package com.belvelio.sasa.common.manager;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;

/**
 * The logged-in user; the value lives in UserCookies.
 */
public class UserManager {

    public static UserInfo getCurrentUser() {
        return UserCookies.getUserInfo();
    }
}
