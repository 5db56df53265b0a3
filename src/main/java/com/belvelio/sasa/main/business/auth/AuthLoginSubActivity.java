/*
 * Checks whether the logged-in user is subscribed for the app named in the launching URI, then
 * routes on. Logged-out users get the login dialog. Otherwise openId and appId from the URI, the
 * caller's package name and signature, and productType "0" are posted. An OK response opens the
 * subscription page with request code 4098 and finishes. Error 501 opens MainActivity, and any
 * other error finishes with a cancelled result carrying the server message.
 */
package com.belvelio.sasa.main.business.auth;

import androidx.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;

import com.belvelio.sasa.common.router.AppServices;
import com.belvelio.sasa.common.network.HttpClient;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.LogUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.AuthLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;

public class AuthLoginSubActivity extends BaseAuthActivity {
    private String openId;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_auth_login_sub);

        requestSubscribeState();
    }

    /**
     * request subscribed
     */
    private void requestSubscribeState() {

        if (!UserManager.isLoggedIn()) {
            showLoginDialog();
            return;
        }

        if (getIntent() != null && getIntent().getData() != null) {
            // Either value stays null when the intent has no data URI and is then sent as such in
            // the request.
            openId = getIntent().getData().getQueryParameter("openId");
            appId = getIntent().getData().getQueryParameter("appId");
        }

        LogUtil.debug("Game start->" + appId + "->" + openId);

        DialogHelper.showLoading(context, getString(com.belvelio.sasa.common.R.string.common_tip_on_request));

        HttpRequest spHttpRequest = HttpRequest.create("/api/AuthenticatedUserInformation")
                .put("openid", (Object) openId)
                .put("appid", (Object) appId)
                .put("packageName", (Object) callingPackage)
                .put("sign", (Object) packageSignature)
                .put("productType", (Object) "0");

        // A raw Observer is used, so each response arrives as Object and is cast to BaseResp.
        HttpClient.getInstance().request(spHttpRequest, new Observer() {
            @Override
            public void onChanged(Object o) {
                BaseResp resp = (BaseResp) o;
                LogUtil.debug("Game ->" + resp.getCode() + "->" + resp.getMsg());

                DialogHelper.hideLoading();
                if (resp.isOk()) {
                    // Only the exact string "1" counts as subscribed and passes false; any other
                    // value, including null, passes true.
                    if ("1".equals(resp.getData(AuthLoginBean.class).getIsSubscribe())) {
                        AppServices.openSubscriptionPage(AuthLoginSubActivity.this,
                                4098, false, appId);
                        finish();
                    } else {
                        AppServices.openSubscriptionPage(AuthLoginSubActivity.this,
                                4098, true, appId);
                        finish();
                    }
                } else if (resp.isError(501)) {
                    MainActivity.launch(context, 0);
                    finish();
                } else {
                    finishWithResult(false, resp.getMsg());
                }
            }
        });
    }

    /**
     * The only caller in this class passes false, so the result is always RESULT_CANCELED, with
     * the message in "codeMsg".
     */
    private void finishWithResult(boolean state, String message) {
        Intent intent = new Intent();
        intent.putExtra("codeMsg", message);
        setResult(state ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }
}
