/*
 * Decides where to send the user when leaving the login flow. With AppConfig.enableBetaFeatures
 * off it always opens home; with it on, the saved welcome switch in WatchSp chooses between the
 * welcome route and home.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.WatchSp;

/**
 * description: 统一所有从登录页跳转至首页的界面跳转操作。
 */
public class NavigationHelper {

    public static void navigateHome(Context context) {
        if (AppConfig.enableBetaFeatures) {
            navigateHomeByLoginState();
        } else {
            RouteNavigator2.toHome();
        }

    }

    public static void navigateHomeByLoginState() {
        if (WatchSp.getInstance().isWelcomeSwitch()) {
            RouteNavigator2.toWelcome();
        } else {
            RouteNavigator2.toHome();
        }
    }

}
