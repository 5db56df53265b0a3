/*
 * Opens discovery web pages in the in-app web view, giving each page a DiscoveryWebInterfaceMethod
 * as its JavaScript bridge. start checks the URL first. A link whose "key" query parameter is
 * "sasaiwififinder" is not opened here; instead, OPEN_WIFI_FINDER_BY_H5 is posted on the LiveBus.
 * Every other URL, including an empty one, launches this activity with the builder stored under
 * the "params" extra.
 */
package com.belvelio.sasa.discovery.business.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ProgressWebView;

public class DiscoveryWebActivity extends InnerWebViewActivity<EmptyViewModel> {

    public static void start(Context context, WebParamsBuilder paramsBuilder) {
        // For example, a URL ending in "?key=sasaiwififinder" takes the bus branch. A missing key
        // yields null, which does not match, and an empty URL skips the parse entirely.
        if(StringUtils2.isNotEmpty(paramsBuilder.getLoadUrl())
                && "sasaiwififinder".equals(Uri.parse(paramsBuilder.getLoadUrl()).getQueryParameter("key"))){

            // Wifi finder links are handed over to the native entry instead of a web page
            LiveBus.get().post(LiveBusKey.OPEN_WIFI_FINDER_BY_H5,true);

            return;
        }

        Intent intent = new Intent(context, DiscoveryWebActivity.class);
        intent.putExtra("params", paramsBuilder);
        context.startActivity(intent);
    }

    @Override
    public WebInterfaceMethod createJsInterface(ProgressWebView webView, WebParamsBuilder paramsBuilder) {

        // Built with the activity's inherited rootLayout, so the bridge can work with the same
        // root view as the page.
        return new DiscoveryWebInterfaceMethod(this, rootLayout, webView, paramsBuilder);
    }
}
