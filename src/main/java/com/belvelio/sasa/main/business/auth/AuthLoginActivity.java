/*
 * Handles an authorization request from another app that arrives as a data URI, staying invisible
 * until the server answers. Logged-out users get a login dialog instead. A stored openId and
 * accessToken are tried first through repeat sign-in, which on success returns an access_token and
 * finishes. Otherwise, or when repeat sign-in fails, the calling package name and signature MD5
 * from BaseAuthActivity are verified. Success then shows the caller's icon and name with a confirm
 * button that returns a code, and failure shows the error and lets the user close.
 */
package com.belvelio.sasa.main.business.auth;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.network.HttpClient;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.LogUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.AuthLoginBean;

public class AuthLoginActivity extends BaseAuthActivity {
    private View rootView;
    private TextView leftTitleView;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView confirmView;

    /**
     * These stay null when the intent has no data URI, which sends the flow to plain verification.
     */
    private String appId;
    private String openId;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_auth_login);

        initViews();
        // Stays invisible until a verification response arrives; a successful repeat sign-in finishes
        // without ever showing the page.
        rootView.setVisibility(View.INVISIBLE);
        startAuthFlow();
    }

    private void initViews() {
        rootView = findViewById(R.id.rootLL);
        leftTitleView = findViewById(R.id.titleLeftTv);
        appIconView = findViewById(R.id.appIconIv);
        appNameView = findViewById(R.id.appNameTv);
        confirmView = findViewById(R.id.confirmTv);
        // Stays disabled until a server response enables it, so no click handler can run early.
        confirmView.setEnabled(false);

        leftTitleView.setOnClickListener(this::onLeftClick);
    }

    private void onLeftClick(View v) {
        finish();
    }

    /**
     * get authorised app'information
     */
    private void getPackageSignature(String packageName) {
        PackageManager packageManager = getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Drawable drawableIcon = packageManager.getApplicationIcon(applicationInfo);
            String appName = packageManager.getApplicationLabel(applicationInfo).toString();

            appIconView.setImageDrawable(drawableIcon);
            appNameView.setText(appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * start auth flow
     */
    private void startAuthFlow() {
        // A logged-out user gets the login dialog, no request is sent and the page stays
        // invisible.
        if (!UserManager.isLoggedIn()) {
            showLoginDialog();
            return;
        }

        if (getIntent() != null && getIntent().getData() != null) {
            appId = getIntent().getData().getQueryParameter("appId");
            openId = getIntent().getData().getQueryParameter("openId");
            accessToken = getIntent().getData().getQueryParameter("accessToken");
        }

        LogUtil.debug("Game start->" + appId + "->" + openId);

        // Loading is shown before either request, and each response handler hides it first.
        DialogHelper.showLoading(context, getString(com.belvelio.sasa.common.R.string.common_tip_on_request));
        //repeat login verification
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            requestVerification();
        } else {
            requestRepeatSignIn(appId, openId, accessToken);
        }
    }

    /**
     * verify app info
     */
    private void requestVerification() {
        // Verification sends only the caller's package name and signature MD5, with no user
        // tokens.
        HttpRequest spHttpRequest = HttpRequest.create("/api/verificationSystem")
                .put("packageName", (Object) callingPackage)
                .put("sign", (Object) packageSignature);

        HttpClient.getInstance().request(spHttpRequest, resp -> handleVerificationResponse(resp));
    }

    private void handleVerificationResponse(BaseResp resp) {
        DialogHelper.hideLoading();

        if (resp.isOk()) {
            // The response data is read as an AuthLoginBean, and its code is kept for the confirm
            // click.
            showConfirmForCode(resp.getData(AuthLoginBean.class).getCode());
        } else {
            DialogHelper.showMessage(context, resp.getMsg());
            showRetryConfirm();
        }
    }

    private void requestRepeatSignIn(String appId, String openId, String accessToken) {
        HttpRequest spHttpRequest = HttpRequest.create("/api/repeatSignInVerificationSystem")
                .put("packageName", (Object) callingPackage)
                .put("sign", (Object) packageSignature)
                .put("openid", (Object) openId)
                .put("access_token", (Object) accessToken)
                .put("appid", (Object) appId);

        HttpClient.getInstance().request(spHttpRequest, resp -> handleRepeatSignInResponse(resp));
    }

    /**
     * A failed repeat sign-in falls back to verification, which shows no new loading dialog
     * because this handler has already hidden it.
     */
    private void handleRepeatSignInResponse(BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            finishWithToken(resp.getData(AuthLoginBean.class).getAccess_token());
        } else {
            //get code
            requestVerification();
        }
    }

    /**
     * get code and confirm login
     */
    private void showConfirmForCode(final String code) {
        // The page becomes visible only here or in showRetryConfirm, and the caller's icon is
        // loaded just before showing it.
        confirmView.setEnabled(true);
        rootView.setVisibility(View.VISIBLE);
        getPackageSignature(callingPackage);
        confirmView.setOnClickListener(v -> finishWithCode(code, v));
    }

    /**
     * return code and finish activity
     */
    private void finishWithCode(String code, View view) {
        Intent intent = new Intent();
        // The caller reads the result from the "code" extra under RESULT_OK.
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * return token and finish activity
     */
    private void finishWithToken(final String access_token) {
        // The page finishes while still invisible, so the caller gets the token without the user
        // seeing anything.
        confirmView.setEnabled(true);
        Intent intent = new Intent();
        intent.putExtra("access_token", access_token);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * enable the confirm button to close the page
     */
    private void showRetryConfirm() {
        // The confirm button now closes the page without calling setResult, so the caller receives
        // the default RESULT_CANCELED.
        confirmView.setEnabled(true);
        rootView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(v -> onCancelClick(v));
    }

    private void onCancelClick(View view) {
        finish();
    }
}
