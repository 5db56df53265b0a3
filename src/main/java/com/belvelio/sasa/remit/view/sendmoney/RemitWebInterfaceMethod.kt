/*
 * Bridges JavaScript calls from the send-money web page to native screens. A transaction ID opens
 * the result screen in web mode, while an error or the page's back button closes the hosting
 * activity.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import com.belvelio.sasa.common.activity.InnerWebInterfaceMethod
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.view.ProgressWebView
import com.belvelio.sasa.remit.view.MainRemitActivity

/**
 * 发送金额 h5 交互
 */
class RemitWebInterfaceMethod(
    activity: ComponentActivity,
    ll_root: View,
    webView: ProgressWebView,
    webParamsBuilder: WebParamsBuilder
) : InnerWebInterfaceMethod(activity, ll_root, webView, webParamsBuilder) {


    @JavascriptInterface
    fun onReceiveTransactionID(token:String?) {
        ResultsDisplayActivity.start(activity as Activity, token, "web")
    }

    @JavascriptInterface
    fun onError(message:String?) {
        // Errors always take the non-zero path, so the page closes and bus listeners receive 1.
        toMainList(1)
    }

    /**
     *  h5返回按钮回调
     */
    @JavascriptInterface
    fun backClickAction() {
        activity.finish()
    }

    fun toMainList(result:Int){
        // Result 0 requires the host activity to be a RemitWebActivity because of the cast. The
        // bus post below runs for both outcomes.
        if (result==0){ //成功跳转第一个页面
            (activity as RemitWebActivity).openActivity(MainRemitActivity::class.java)
        }else{
            activity.finish()
        }

        //通知发送金额成功或失败
        LiveBus.getInstance().post("remit_bus_send_money_success_or_error", result)
    }
}
