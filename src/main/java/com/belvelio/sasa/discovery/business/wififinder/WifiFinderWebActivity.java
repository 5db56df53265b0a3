/*
 * Hosts the WiFi finder web page and ties it to the shared WifiFinder singleton. start switches on
 * the uid/token and phone cookies before packing the builder into the "params" extra. Each onStart
 * shows a permission dialog if fine location is not granted. Each onResume re-checks the WiFi
 * connection and, when the debug overlay is enabled, sets up a title-bar button that shows or
 * hides WifiFinder's log. Payment results and low-balance events arrive over the LiveBus and are
 * passed to the bridge or turned into a dialog; onDestroy releases the WifiFinder.
 */
package com.belvelio.sasa.discovery.business.wififinder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ProgressWebView;
import com.belvelio.sasa.discovery.R;
import com.hjq.permissions.XXPermissions;

public class WifiFinderWebActivity extends InnerWebViewActivity<EmptyViewModel> {
    /**
     * Created on the first createJsInterface call and returned on later calls, so onPayResult
     * reaches the same bridge the page is talking to.
     */
    private WifiFinderWebInterfaceMethod interfaceMethod;

    public static void start(Context context, WebParamsBuilder paramsBuilder) {
        Intent intent = new Intent(context, WifiFinderWebActivity.class);
        // Both cookie flags are set on the caller's builder before it is stored, so every page
        // opened through start carries them.
        paramsBuilder.setSupportUidAndTokenCookie(true);
        paramsBuilder.setSupportPhoneCookie(true);
        intent.putExtra("params", paramsBuilder);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every onStart, returning to the screen without the permission shows
        // the dialog again. Both callbacks are empty here.
        if (!XXPermissions.isHasPermission(BaseApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            DialogHelper.showContactsUploadDialog(activity, new DialogHelper.PermissionCallback() {
                @Override
                public void onResult(boolean isResult) {

                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    @Override
    public WebInterfaceMethod createJsInterface(ProgressWebView webView, WebParamsBuilder paramsBuilder) {
        if (interfaceMethod == null) {
            interfaceMethod = new WifiFinderWebInterfaceMethod(this, rootLayout, webView, paramsBuilder);
        }
        return interfaceMethod;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WifiFinder is a singleton that outlives this activity, and the bridge constructor handed
        // it this activity, so it is released here.
        WifiFinder.getInstance().release();
    }

    private ScrollView logScroll;
    private TextView logView;

    /**
     * Called from every onResume while the overlay is enabled, so the button text and click
     * listener are set again each time.
     */
    private void initWebView() {
        logScroll = findViewById(R.id.sl_content);
        logView = findViewById(R.id.wifi_log);
        titleBar.rightText.setText("showLog");
        titleBar.rightText.setVisibility(View.VISIBLE);
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (logScroll.getVisibility() == View.VISIBLE) {
                    logScroll.setVisibility(View.GONE);
                } else {
                    logScroll.setVisibility(View.VISIBLE);
                    String logContent;
                    // Copies the log while holding the same StringBuilder lock that the bridge's
                    // connectWifi uses to clear it, so the copy is never taken in the middle of a
                    // clear.
                    synchronized (WifiFinder.getInstance().getLog()) {
                        logContent = WifiFinder.getInstance().getLog().toString();
                    }
                    logView.setText(logContent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, for example after the user comes back from the system WiFi
        // settings that the bridge's dialog can open.
        WifiFinder.getInstance().checkConnection();
        if (AppConfig.enableDebugOverlay) {
            initWebView();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Both observers are bound to this activity's lifecycle. onPayResult relies on
        // interfaceMethod, which is only set once createJsInterface has run.
        LiveBus.get().with(PayEvents.wifiFinderSubmitOrder, Boolean.class).observe(this, result -> onPayResult(result));
        LiveBus.get().with(PayEvents.wifiFinderNoBalance, Boolean.class).observe(this, result -> showBalanceDialog(result));
    }

    private void onPayResult(Boolean result) {
        interfaceMethod.wifiPayResult(result);
    }
    private void showBalanceDialog(Boolean result) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.common_label_notification));
        confirmDialog.setContent(StringUtils2.getString(R.string.pay_tip_balance_tokens_not_enough));
        // The OK button dismisses the dialog and routes to the pay home screen; the cancel button
        // only dismisses it.
        confirmDialog.setOkText(StringUtils2.getString(R.string.pay_ctrl_home));
        confirmDialog.setCancelText(StringUtils2.getString(R.string.pay_txt_empty));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
                RouteNavigator.toPayHome();
            }

            @Override
            public void onCancelClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
            }
        }).buildDialog().show();
    }
}
