/*
 * Discovery bridge type that adds nothing to InnerWebInterfaceMethod; it passes the activity, root
 * layout, web view and parameters straight to the parent constructor.
 */
package com.belvelio.sasa.discovery.business.web;

import android.view.View;

import com.belvelio.sasa.common.activity.InnerWebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.view.ProgressWebView;

public class DiscoveryWebInterfaceMethod extends InnerWebInterfaceMethod {
    public DiscoveryWebInterfaceMethod(WebViewActivity baseActivity, View rootLayout, ProgressWebView webView, WebParamsBuilder paramsBuilder) {
        super(baseActivity, rootLayout, webView, paramsBuilder);
    }
}
