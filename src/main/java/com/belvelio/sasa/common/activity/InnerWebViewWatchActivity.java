/*
 * Web view screen that reuses WebViewActivity but gives pages an InnerWebInterfaceWatchMethod as
 * their JavaScript bridge; launch hands the WebParamsBuilder over in the "params" extra.
 */
package com.belvelio.sasa.common.activity;

import android.content.Context;
import android.content.Intent;

import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.view.ProgressWebView;

/**
 * 内置观看网页
 */
public class InnerWebViewWatchActivity<T extends EmptyViewModel> extends WebViewActivity<EmptyViewModel> {

    /**
     * 启动页面
     */
    public static void launch(Context context, WebParamsBuilder builder) {
        Intent intent = new Intent(context, InnerWebViewWatchActivity.class);
        intent.putExtra("params", builder);
        context.startActivity(intent);
    }

    @Override
    public WebInterfaceMethod createJsInterface(ProgressWebView webview, WebParamsBuilder param) {
        // The bridge also receives rootLayout, which the base WebInterfaceMethod constructor does
        // not take.
        return new InnerWebInterfaceWatchMethod(this, rootLayout, webview, param);
    }
}
