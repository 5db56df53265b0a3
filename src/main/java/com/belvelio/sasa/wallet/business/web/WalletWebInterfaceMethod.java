/*
 * Supplies the JavaScript bridge for the wallet web activity by extending the inner web interface
 * and adding one cookie. After the base cookies are written, it sets avatarUrl, resolved from the
 * current user's id and image, through WebCookies with AppConfig.osVersion as the second argument.
 */
package com.belvelio.sasa.wallet.business.web;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebCookies;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.ProgressWebView;

public class WalletWebInterfaceMethod extends InnerWebInterfaceMethod {
    public WalletWebInterfaceMethod(ComponentActivity activity, View rootLayout, ProgressWebView webView, WebParamsBuilder builder) {
        super(activity, rootLayout, webView, builder);
    }

    @Override
    public void setWebCookie() {
        super.setWebCookie();

        // 设置自己的Cookie
        UserInfo info = UserCookies.getUserInfo();
        // UserCookies.getUserInfo must return a user here, because its fields are read without a
        // null check.
        WebCookies.setCookie(activity, AppConfig.osVersion,
                "avatarUrl=" +
                        ImageUtils.resolveUrl(info.getUserId(), info.getImage()));
    }
}
