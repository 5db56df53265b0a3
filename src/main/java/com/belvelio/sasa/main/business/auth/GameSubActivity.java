/*
 * Checks whether the signed-in user is subscribed for the calling game and routes accordingly,
 * showing only a loading dialog meanwhile. One request sends the openId and appId from the launch
 * URI with the caller's package, signature and productType "0". A reply with isSubscribe "1" opens
 * the subscription editor with false, and any other success opens it with true. Error 501 opens
 * MainActivity, and other errors return the server message as a cancelled result.
 */
package com.belvelio.sasa.main.business.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.request.RequestManager;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.AuthLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;

@Deprecated
public class GameSubActivity extends BaseOpenActivity {
    private String openId;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_auth_login_sub);

        checkSubscription();

    }

    /**
     * 查询APP订阅状态
     */
    private void checkSubscription() {
        // Signed-out users get the login prompt, and the return skips the request entirely.
        if (!UserCookies.isLoggedIn()) {
            showLoginPrompt();
            return;
        }
        if (getIntent() != null) {
            if (getIntent().getData() != null) {
                openId = getIntent().getData().getQueryParameter("openId");
                appId = getIntent().getData().getQueryParameter("appId");
            }
        }
        LogUtils.logFormatted("Game start->" + appId + "->" + openId);
        DialogHelper.showLoading(context, StringUtils2.getString(com.belvelio.sasa.common.R.string.common_tip_on_request));
        HttpRequest request = HttpRequest.create("/api/AuthenticatedUserInformation")
                .addParam("openid", (Object) openId)
                .addParam("appid", (Object) appId)
                .addParam("packageName", (Object) callingPackage)
                .addParam("sign", (Object) signature)
                .addParam("productType", (Object) "0");
        // The raw Observer delivers an untyped object, which is cast to BaseResp before handling.
        RequestManager.getInstance().send(request, new Observer() {
            @Override
            public void onChanged(@Nullable final Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(@Nullable final BaseResp resp) {
                LogUtils.logFormatted("Game ->" + resp.getCode() + "->" + resp.getMsg());
                DialogHelper.hideLoading();
                if (resp.isOk()) {
                    AuthLoginBean bean = resp.getData(AuthLoginBean.class);
                    // Any isSubscribe value other than the string "1", null included, counts as
                    // not subscribed; both branches pass request code 0x1002 and appId and differ
                    // only in the boolean.
                    if ("1".equals(bean.getIsSubscribe())) {
                        //已订阅
                        RouteNavigator.toSubscriptionEditActivity(GameSubActivity.this, 0x1002, false, appId);
                        finish();
                    } else {
                        //未订阅
                        RouteNavigator.toSubscriptionEditActivity(GameSubActivity.this, 0x1002, true, appId);
                        finish();
                    }
                } else {
                    // Code 501 opens MainActivity with 0 and finishes without setting a result.
                    if (resp.isError(501)) {
                        MainActivity.launch(context, 0);
                        finish();
                    } else {
                        finishWithResult(false, resp.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Puts msg under "codeMsg" and maps true to RESULT_OK and false to RESULT_CANCELED.
     */
    private void finishWithResult(boolean result, String msg) {
        Intent intent = new Intent();
        intent.putExtra("codeMsg", msg);
        setResult(result ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

}
