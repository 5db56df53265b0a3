/*
 * Launches a web page in WebViewActivity with RemitWebInterfaceMethod as its JavaScript bridge.
 * start packs a WebParamsBuilder into the intent, and createJsInterface builds the bridge from
 * this activity, its rootLayout, and the web view and params it is given.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.content.Context
import android.content.Intent
import com.belvelio.sasa.common.activity.WebInterfaceMethod
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.activity.WebViewActivity
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel
import com.belvelio.sasa.common.view.ProgressWebView

/**
 * The card-payment page of a transfer, with the remit JS bridge.
 */
class RemitWebActivity : WebViewActivity<EmptyViewModel>() {

    companion object {
        fun start(context: Context, builder: WebParamsBuilder) {
            val intent = Intent(context, RemitWebActivity::class.java)
            // The builder travels under the extra key "params", so the code that reads it back
            // must use the same key.
            intent.putExtra("params", builder)
            context.startActivity(intent)
        }
    }

    override fun createJsInterface(webView: ProgressWebView, params: WebParamsBuilder): WebInterfaceMethod {
        return RemitWebInterfaceMethod(this, rootLayout, webView, params)
    }
}
