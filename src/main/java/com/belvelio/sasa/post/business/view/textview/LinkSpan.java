/*
 * Renders a URL as colored, non-underlined clickable text and opens it in an in-app web view on
 * click. Links whose host and path fall under the configured download address open through
 * RouteNavigator with login and cookie support turned on. All other links open in a plain
 * WebViewActivity.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.router.RouteNavigator;

public class LinkSpan extends ClickableSpan {
    private Context mContext;
    private int color;
    private String url;

    public LinkSpan(Context mContext, int color, String url) {
        this.mContext = mContext;
        this.color = color;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // A URL without an http or https scheme gets https prepended. The field itself is
        // overwritten, so later clicks reuse the prefixed form.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        // 链接包含下载地址时，以支持登录与Cookie的方式打开
        if (isDownloadUrl(url)) {
            WebParamsBuilder builder = WebParamsBuilder.getInstance()
                    .setLoadUrl(url)
                    .setTitle("")
                    .setType(0)
                    .setSupportOpenAuthLogin(true)
                    .setSupportPhoneCookie(true)
                    .setSupportUidAndRSATokenCookie(true)
                    .setSupportSubscription(true);
            RouteNavigator.toDiscoveryWebView(builder);

        } else {
            WebParamsBuilder builder = WebParamsBuilder.getInstance()
                    .setLoadUrl(url)
                    .setTitle("")
                    .setType(0);
            WebViewActivity.open(mContext, builder);
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    /**
     * Matches when the link's host equals the download base host, ignoring case, and the link path
     * starts with the base path; an empty base never matches. A base without "://" is given https
     * so that Uri can parse a host from it. For example, base path /d matches link path /d/x but
     * not /x.
     */
    private boolean isDownloadUrl(String link) {
        String base = AppConfig.downloadUrl;
        if (TextUtils.isEmpty(base)) {
            return false;
        }
        Uri linkUri = Uri.parse(link);
        Uri baseUri = Uri.parse(base.contains("://") ? base : "https://" + base);
        String host = linkUri.getHost();
        if (host == null || !host.equalsIgnoreCase(baseUri.getHost())) {
            return false;
        }
        String basePath = baseUri.getPath() == null ? "" : baseUri.getPath();
        String linkPath = linkUri.getPath() == null ? "" : linkUri.getPath();
        return linkPath.startsWith(basePath);
    }
}
