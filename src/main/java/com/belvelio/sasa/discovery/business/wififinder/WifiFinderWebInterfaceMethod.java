/*
 * JavaScript bridge for the WiFi finder page. Its @JavascriptInterface methods can be called from
 * the page and forward to the WifiFinder singleton, to payment navigation or to the WifiFinderSp
 * settings. The constructor hands the hosting activity to WifiFinder, so the singleton holds that
 * activity for as long as the bridge is in use. Results go back to the page through callJS:
 * connectResult carries each connection state number, and paySuccess carries "0" for success and
 * "1" otherwise. connectWifi has two overloads: one takes an SSID, user id and password, and the
 * other, with no arguments, connects to the default network.
 */
package com.belvelio.sasa.discovery.business.wififinder;

import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.activity.ComponentActivity;

import com.belvelio.sasa.common.activity.InnerWebInterfaceMethod;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ProgressWebView;
import com.belvelio.sasa.discovery.R;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class WifiFinderWebInterfaceMethod extends InnerWebInterfaceMethod {

    public WifiFinderWebInterfaceMethod(ComponentActivity baseActivity, View rootLayout, ProgressWebView webView, WebParamsBuilder paramsBuilder) {
        super(baseActivity, rootLayout, webView, paramsBuilder);
        WifiFinder.getInstance().setActivity(baseActivity);
    }


    /**
     * Only switches WiFi on when it is off; nothing is reported back to the page.
     */
    @JavascriptInterface
    public void wifiState() {
        if (!WifiFinder.getInstance().isWifiEnabled()) {
            WifiFinder.getInstance().enableWifi();
        }
    }


    /**
     * Without fine location permission, scanning starts from the dialog's onResult whatever its
     * boolean value, and denial does nothing. With the permission, scanning starts at once.
     */
    @JavascriptInterface
    public void wifiResult() {
        if (!XXPermissions.isHasPermission(BaseApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            DialogHelper.showContactsUploadDialog(activity, new DialogHelper.PermissionCallback() {
                @Override
                public void onResult(boolean isResult) {
                    startScan();
                }

                @Override
                public void onDenied() {

                }
            });
        } else {
            startScan();
        }
    }

    /**
     * Each call registers another listener with WifiFinder.
     */
    private void startScan() {
        WifiFinder.getInstance().addScanListener(new WifiFinder.ScanResultListener() {
            @Override
            public void onScanResultsUpdated(List<ScanResult> scanList) {
                for (ScanResult result : scanList) {

                }

            }

            @Override
            public void onScanResultsNotUpdated(List<ScanResult> resultList) {
                for (ScanResult result : resultList) {

                }
            }
        });
    }

    /**
     * Not exposed to JavaScript; the activity calls it when a payment result arrives over the
     * LiveBus. For example, true is sent as "0" and false as "1".
     */
    public void wifiPayResult(boolean result) {
        callJS("paySuccess", result?"0":"1");
    }
    @JavascriptInterface
    public void connectWifi(String ssid, String userId, String password) {
        // The log is cleared under its own lock, so the activity's log view, which copies it under
        // the same lock, shows only this connection attempt.
        StringBuilder sb = WifiFinder.getInstance().getLog();
        synchronized (sb) {
            sb.delete(0, sb.length());
        }
        WifiFinder.getInstance().connectWifi(ssid, userId, password, new WifiFinder.StateListener() {
            @Override
            public void onStateChanged(int type) {
                Log.i("DemoWifiManager", "type is:" + type);
                // For state 4 with a non-empty target SSID, the target is cleared first. If state
                // 4 repeats, the second call finds an empty target and shows no dialog, so the
                // dialog appears once per target.
                if (type == 4 && !TextUtils.isEmpty(WifiFinder.getInstance().getTargetSsid())) {
                    WifiFinder.getInstance().setTargetSsid("");
                    Log.i("DemoWifiManager", "innner type is:" + type);
                    // Returning here leaves onStateChanged entirely, so the connectResult call
                    // below is skipped for this state.
                    if (activity == null) {
                        return;
                    }
                    // The dialog is posted to the UI thread because Android views and dialogs must
                    // be shown on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showDialog(activity,
                                    0,
                                    StringUtils2.getString(R.string.wifi_finder_tips_title_new),
                                    StringUtils2.getString(R.string.wifi_finder_tips_desc_new),
                                    StringUtils2.getString(R.string.common_ctrl_confirm),
                                    StringUtils2.getString(R.string.common_ctrl_cancel),
                                    new DialogHelper.OkCancelCallback() {
                                        @Override
                                        public void onOk() {
                                            WifiFinder.getInstance().openWifiSettings();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }
                    });
                }
                // Sent as decimal text; for example, state 4 is sent as "4".
                callJS("connectResult", "" + type);
            }
        });
    }

    @JavascriptInterface
    public void logoutWifi() {
        WifiFinder.getInstance().logout();
    }

    @JavascriptInterface
    public void connectWifi() {
        WifiFinder.getInstance().connectDefault();
    }


    @JavascriptInterface
    public void payWifi(String data) {
        // Empty data shows a toast and stops; any other string is passed unchanged to the payment
        // pre-verify screen.
        if (StringUtils2.isEmpty(data)) {
            ToastUtil.showCustomToastRes(R.string.wallet_txt_json_is_null);
            return;
        }
        PaymentNavigator.toPreVerify(activity,data);
    }

    /**
     * This setter and the two below store the page's pop-up trigger settings in WifiFinderSp
     * exactly as received, without checking them.
     */
    @JavascriptInterface
    public void updateAutoShowWifi(boolean preActive) {
        WifiFinderSp.getInstance().setAvailablePopUp(preActive);
    }

    @JavascriptInterface
    public void updateWifiDistance(float distance) {
        WifiFinderSp.getInstance().setDistanceWithPopUpTrigger(distance);
    }

    @JavascriptInterface
    public void updateWifiNetWorkType(int networkType) {
        WifiFinderSp.getInstance().setNetworkSignalWithPopUpTrigger(networkType);
    }


}
