/*
 * Base bridge between a page in a ProgressWebView and its host activity; subclasses use the stored
 * activity, web view and WebParamsBuilder. callJS builds a javascript: call text, logs it, and
 * posts it to the web view unless the activity is gone or finishing. registerObserve and
 * setWebCookie are empty hooks for subclasses.
 */
package com.belvelio.sasa.common.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.view.ProgressWebView;

public class WebInterfaceMethod {

    protected ComponentActivity activity;
    protected ProgressWebView webView;
    protected WebParamsBuilder webParamsBuilder;

    public WebInterfaceMethod(ComponentActivity activity, ProgressWebView webView, WebParamsBuilder webParamsBuilder) {
        this.activity = activity;
        this.webView = webView;
        this.webParamsBuilder = webParamsBuilder;
    }

    @SuppressLint("ObsoleteSdkInt")
    protected void callJS(final String functionName, final String... arguments) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        // Example: name f with args "a" and "b" gives javascript:f('a','b'); with no args it gives
        // javascript:f().
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(functionName);
        sb.append("(");
        if (arguments != null) {
            int length = arguments.length;
            for (int i = 0; i < arguments.length; i++) {
                String argument = arguments[i];
                sb.append("'");
                // 转义参数，避免破坏单引号字符串
                sb.append(argument == null ? null : argument.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r"));
                sb.append("'");
                if (i != length - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(")");

        final String js = sb.toString();
        LogUtils.logFormattedWithTag("webview", "CallJS-->" + js);

        if (activity == null || activity.isFinishing() || webView == null) {
            return;
        }

        // Below API 19 the call runs by loading it as a URL; newer versions use evaluateJavascript
        // and ignore its result.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            webView.post(() -> webView.loadUrl(js));
        } else {
            webView.post(() -> webView.evaluateJavascript(js, value -> {
                //return值是执行的返回值
            }));
        }
    }

    protected void registerObserve() {
    }

    protected void setWebCookie() {
    }
}
