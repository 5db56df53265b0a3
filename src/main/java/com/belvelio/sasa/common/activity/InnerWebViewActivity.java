/*
 * Hosts a web page in WebViewActivity and supplies its bridge. launch passes the WebParamsBuilder
 * as the "params" extra, and createJsInterface builds an InnerWebInterfaceMethod bound to
 * rootLayout for the page.
 */
package com.belvelio.sasa.common.activity;

import android.content.Context;
import android.content.Intent;

import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.view.ProgressWebView;

public class InnerWebViewActivity<T> extends WebViewActivity<EmptyViewModel> {
    public static void launch(Context context, WebParamsBuilder webParamsBuilder) {
        Intent intent = new Intent(context, InnerWebViewActivity.class);
        intent.putExtra("params", webParamsBuilder);
        context.startActivity(intent);
    }

    @Override
    public WebInterfaceMethod createJsInterface(ProgressWebView webView, WebParamsBuilder webParamsBuilder) {
        return new InnerWebInterfaceMethod(this, rootLayout, webView, webParamsBuilder);
    }
}
