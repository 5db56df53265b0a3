/*
 * Opens WatchShootOrLiveActivity with a tab index and an optional album. When moments are enabled,
 * it first asks the server whether the user may proceed. The three public shortcuts fill in tab 1
 * or 0 and empty album values, and they all route through startShootOrLiveChecked. That method
 * shows a loading dialog and sends the check, and onMuteCheckResult hides the dialog and then
 * either starts the activity or toasts the server message.
 */
package com.belvelio.sasa.watch.util;

import android.app.Activity;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.business.camera.WatchShootOrLiveActivity;

public class ShootOrLiveLauncher {

    public static void startShootOrLive(Activity activity) {
        startShootOrLiveChecked(activity, 1, "", "");
    }

    public static void startShootOrLiveWithoutMute(Activity activity) {
        startShootOrLiveChecked(activity, 0, "", "");
    }

    public static void startShootOrLiveWithIds(Activity activity, String albumId, String albumName) {
        startShootOrLiveChecked(activity, 1, albumId, albumName);
    }

    public static void startShootOrLiveChecked(Activity activity, int tabIndex, String albumId, String albumName) {
        if (AppConfig.enableMoments) {
            HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/muteUserCheck").setNeedToken(true);
            DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
            // The activity starts only from this callback, so a failed or refused check leaves the
            // user on the current screen.
            HttpClient.getInstance().request(request, resp -> onMuteCheckResult(activity, tabIndex, albumId, albumName, resp));
        } else {
            WatchShootOrLiveActivity.start(activity, tabIndex, albumId, albumName);
        }
    }

    private static void onMuteCheckResult(Activity activity, int tabIndex, String albumId, String albumName, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            // A failed response and a false success flag end in the same toast of the response
            // message.
            boolean success = (Boolean) resp.getBasicValue("success");
            if (success) {
                WatchShootOrLiveActivity.start(activity, tabIndex, albumId, albumName);
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }
}
