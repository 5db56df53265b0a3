/*
 * Persists the logged-in user's UserInfo as one Gson JSON string in the "Cookies" preferences and
 * caches it in memory on the singleton. The static getUserInfo is what the other preference
 * classes use to build their per-user keys. loadUserInfo parses the stored JSON once, and
 * setUserInfo, saveUserInfo and mergeAuthFields replace the cached and stored copies together.
 * logout and resetUserInfo also clear every WebView cookie.
 */
package com.belvelio.sasa.common.user;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.util.PrefsBase;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.Gson;

public class UserCookies extends PrefsBase {

    private final String userCookiesKey = "user_cookies";  //用户登录信息

    private UserInfo userInfo;

    private static UserCookies instance;

    private UserCookies(Context context) {
        super(context, "Cookies");
    }

    public static final UserCookies getInstance() {
        if (instance == null) {
            synchronized (UserCookies.class) {
                if (instance == null)
                    instance = new UserCookies(BaseApplication.getInstance());
            }
        }
        return instance;
    }


    private UserInfo loadUserInfo() {
        // The cache is filled only once, so later changes to the stored string made outside
        // setUserInfo or saveUserInfo are not seen. With nothing stored, "{}" parses to a UserInfo
        // with default fields rather than to null.
        if (userInfo == null)
            userInfo = new Gson().fromJson(getString(userCookiesKey, "{}"), UserInfo.class);
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        putString2(userCookiesKey, new Gson().toJson(userInfo));
    }

    public static UserInfo getUserInfo() {
        return getInstance().loadUserInfo();
    }

    public static boolean isLoggedIn() {
        // The null branch covers stored JSON that Gson parses to null, such as "null". Being
        // logged in needs both a non-empty user id and a non-empty token.
        UserInfo userInfo = getInstance().loadUserInfo();
        if (userInfo == null) {
            return false;
        }
        return !StringUtils2.isEmpty(userInfo.getUserId())
                && !StringUtils2.isEmpty(userInfo.getToken());
    }

    public static void logout() {
        UserInfo userInfo = getInstance().loadUserInfo();
        // Only the token, TCP token, encryption and KYC fields are blanked, and the user id stays,
        // so isLoggedIn turns false while getUserInfo still reports the id. The cached object is
        // changed in place before it is saved.
        userInfo.setToken("");
        userInfo.setTcpToken("");
        userInfo.setEncryption("");
        userInfo.setKyc("");
        getInstance().setUserInfo(userInfo);
        // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance, which
        // otherwise throws IllegalStateException.
        CookieSyncManager.createInstance(BaseApplication.getInstance());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Copies the authentication fields of the currently stored userInfo into the provided newUserInfo
     * and saves it. All other fields of newUserInfo are kept as they are.
     */
    public static void mergeAuthFields(UserInfo newUserInfo) {
        UserInfo currentUserInfo = getUserInfo();
        // The login type is copied as well as the four credential fields. The passed object is
        // changed and becomes the cached instance.
        newUserInfo.setToken(currentUserInfo.getToken());
        newUserInfo.setTcpToken(currentUserInfo.getTcpToken());
        newUserInfo.setEncryption(currentUserInfo.getEncryption());
        newUserInfo.setKyc(currentUserInfo.getKyc());
        newUserInfo.setLoginType(currentUserInfo.getLoginType());

        // Save merged info
        getInstance().setUserInfo(newUserInfo);
    }

    public void saveUserInfo(UserInfo info) {
        // Has the same effect as setUserInfo: it updates the cache and writes the JSON.
        this.userInfo = info;
        putString2(userCookiesKey, new Gson().toJson(info));
    }

    public static void resetUserInfo() {
        // Replaces every field, including the user id, with a blank UserInfo, so the per-user keys
        // in the other preference classes then use that blank user's id.
        UserInfo newUserInfo = new UserInfo();
        getInstance().setUserInfo(newUserInfo);
        CookieSyncManager.createInstance(BaseApplication.getInstance());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public String getUserId() {
        return getUserInfo().getUserId();
    }

    public String getKyc() {
        return getUserInfo().getKyc();
    }

    public String getMobileCode() {
        return getUserInfo().getMobileCode();
    }
}
