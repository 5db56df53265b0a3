package com.belvelio.sasa.wallet.business.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ProgressWebView;
import com.belvelio.sasa.wallet.R;

public class WalletWebActivity extends InnerWebViewActivity<EmptyViewModel> {
    /**
     * Launches inside the caller's task, passing the builder under the "params" extra.
     */
    public static void start(Context context, WebParamsBuilder builder) {
        Intent intent = new Intent(context, WalletWebActivity.class);
        intent.putExtra("params", builder);
        context.startActivity(intent);
    }

    /**
     * Same as start, but FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the
     * application context, launch it.
     */
    public static void startWithNewTask(Context context, WebParamsBuilder builder) {
        Intent intent = new Intent(context, WalletWebActivity.class);
        intent.putExtra("params", builder);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True by default. When false, no stamp is written and no timeout is ever scheduled.
     */
    protected boolean lockEnabled = true;

    @Override
    public WebInterfaceMethod createJsInterface(ProgressWebView webView, WebParamsBuilder builder) {
        return new WalletWebInterfaceMethod(this, rootLayout, webView, builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This line can only turn the lock off. An isForget extra of true disables it, and a
        // missing extra defaults to false and leaves the field as it was.
        lockEnabled = lockEnabled && !getIntent().getBooleanExtra("isForget", false);

        // 设置密码锁定
        if (lockEnabled) {
            WalletLockSp.getInstance().updateLastTime();
        }

        // Returning false leaves the long press unconsumed, so the web view's default handling
        // still applies.
        webView.setOnLongClickListener(v -> {
            return initMenu(v);
        });
    }

    // 长按不做处理
    private static boolean initMenu(View view) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the throttle stamp to 0 makes the next gap check pass, so every resume
        // re-evaluates the lock immediately.
        lastActivityTime = 0;
        initWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending timeout while the page is not visible; onResume schedules a new one.
        timeoutHandler.removeMessages(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch counts as activity. initWebView throttles, so most touches return early
        // without touching the timer.
        initWebView();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Epoch milliseconds of the last lock check that passed the throttle; 0 forces the next check
     * to run.
     */
    private long lastActivityTime = 0;

    /**
     * Throttled activity check. Example, if defaultTimeoutMs were 300000: a check 100000 ms after
     * the stored time refreshes the stamp and schedules the timeout 300000 ms later. A check
     * 400000 ms after it sends the timeout immediately.
     */
    private void initWebView() {
        // 如果距离上次触摸时间过短，直接返回
        if (System.currentTimeMillis() - lastActivityTime <
                (BaseApplication.isDebugBuild() ? 4 * 1000 : 30 * 1000))
            return;

        lastActivityTime = System.currentTimeMillis();
        // The old pending timeout is cancelled before a new one is posted, so this activity never
        // has two queued.
        timeoutHandler.removeMessages(0);

        // 设置密码锁定
        if (lockEnabled && WalletLockSp.getInstance().getLockMode() != 3) {
            // With lock mode 3, neither branch runs and no timeout is armed. Otherwise the time
            // persisted in WalletLockSp is compared with the timeout.
            if (System.currentTimeMillis() - WalletLockSp.getInstance().getLastTime() >
                    AppConfig.defaultTimeoutMs) {
                timeoutHandler.sendEmptyMessage(0);
            } else {
                WalletLockSp.getInstance().updateLastTime();
                timeoutHandler.sendEmptyMessageDelayed(0, AppConfig.defaultTimeoutMs);
            }
        }
    }

    // 设置超时定时器
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Message 0 is the only one handled: it clears the stored stamp, then leaves for
                // the main wallet screen.
                WalletLockSp.getInstance().clearLastTime();
                RouteNavigator.toMainWallet();
            }
        }
    };

    @Override
    protected boolean onUrlOverride(WebView view, String url) {
        // Matches by prefix. Returning true stops the web view from loading these app links, and
        // any other URL falls through to false and loads normally.
        if (url.startsWith("fendano://goMyLimits")) {
            PaymentNavigator.toLimitDetail();
            return true;
        } else if (url.startsWith("fendano://auditStatusDenied")) {
            // 显示提示
            initTitleBar();
            return true;
        } else if (url.startsWith("fendano://showRiskManagement")) {
            // 显示提示
            initTitleBar();
            return true;
        }

        return false;
    }

    /**
     * Both the denied and the risk-management links show this same one-button dialog with the
     * KYC-denied tip. OK and cancel only dismiss it.
     */
    private void initTitleBar() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(StringUtils2.getString(R.string.common_oops));
        dialog.setContent((CharSequence) StringUtils2.getString(R.string.pay_tip_kyc_denied));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_ok));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }
}
