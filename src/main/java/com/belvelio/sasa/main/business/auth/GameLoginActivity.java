/*
 * Handles game login for the calling app and stays hidden until the server answers. onCreate loads
 * the layout and calls checkLoginState: a signed-out user gets the login prompt, and otherwise the
 * appId, openId and accessToken query parameters of the launch URI choose the path. With both
 * openId and accessToken, a repeat sign-in is tried and on success returns an access_token result.
 * On failure, or without those values, the package name and signature are verified and the user
 * confirms to return a code result. A failed verification shows the server message and turns the
 * confirm button into a close button.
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
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.request.RequestManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.AuthLoginBean;

@Deprecated
public class GameLoginActivity extends BaseOpenActivity {
    private View rootLayout;
    private TextView titleLeftText;
    private ImageView appIcon;
    private TextView appNameText;
    private TextView titleText;
    private TextView scopeText;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView confirmButton;
    private String appId;
    private String openId;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_common_auth_login);
        initViews();
        // Kept hidden until a verification response arrives. showAppInfo and bindCancel make it
        // visible.
        rootLayout.setVisibility(View.INVISIBLE);
        checkLoginState();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rootLL);
        titleLeftText = findViewById(R.id.titleLeftTv);
        appIcon = findViewById(R.id.appIconIv);
        appNameText = findViewById(R.id.appNameTv);
        titleText = findViewById(R.id.tv_title);
        scopeText = findViewById(R.id.tv_scope);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        confirmButton = findViewById(R.id.confirmTv);

        // Confirm stays disabled until showAppInfo or bindCancel gives it a listener, so no tap
        // can return a result before the server replies.
        confirmButton.setEnabled(false);
        titleLeftText.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showAppInfo(String packageName, String code) {
        rootLayout.setVisibility(View.VISIBLE);
        PackageManager packageManager = getPackageManager();
        try {
            // The icon and label come from the caller's package; if it cannot be found, the error
            // is logged, the icon, name and title are left unset, and the rest of the method still
            // runs.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Drawable appIconDrawable = packageManager.getApplicationIcon(applicationInfo);
            String appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            appIcon.setImageDrawable(appIconDrawable);
            appNameText.setText(appName);
            // The app name fills the placeholder in the auth_txt_auth_login_title string.
            titleText.setText(StringUtils2.format(R.string.auth_txt_auth_login_title, new Object[]{appName}));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The name and avatar come from the stored user, whose login checkLoginState has already
        // required.
        nameText.setText(UserCookies.getUserInfo().getNickname());
        ImageUtils.loadAvatar(headImage, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());

        confirmButton.setEnabled(true);
        // The code from the verification reply is held by the listener and returned under "code"
        // only when the user confirms.
        confirmButton.setOnClickListener(v -> onConfirmClick(code, v));
    }

    private void onConfirmClick(String code, View v) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void checkLoginState() {
        if (!UserCookies.isLoggedIn()) {
            showLoginPrompt();
        } else {
            if (getIntent() != null) {
                if (getIntent().getData() != null) {
                    appId = getIntent().getData().getQueryParameter("appId");
                    openId = getIntent().getData().getQueryParameter("openId");
                    accessToken = getIntent().getData().getQueryParameter("accessToken");
                }
            }
            LogUtils.logFormatted("Game start->" + appId + "->" + openId);
            DialogHelper.showLoading(context, StringUtils2.getString(com.belvelio.sasa.common.R.string.common_tip_on_request));
            // Both openId and accessToken must be non-empty for the repeat sign-in; appId is not
            // checked and may be sent as null.
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                requestRepeatSignIn(appId, openId, accessToken);
            } else {
                requestVerification();
            }
        }
    }

    private void requestVerification() {
        HttpRequest request = HttpRequest.create("/api/verificationSystem")
                .addParam("packageName", (Object) callingPackage)
                .addParam("sign", (Object) signature);
        RequestManager.getInstance().send(request, this::onVerificationResult);
    }

    private void onVerificationResult(BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            AuthLoginBean bean = resp.getData(AuthLoginBean.class);
            showAppInfo(callingPackage, bean.getCode());
        } else {
            DialogHelper.showMessage(context, resp.getMsg());
            bindCancel();
        }
    }

    private void requestRepeatSignIn(String appId, String openId, String accessToken) {
        HttpRequest request = HttpRequest.create("/api/repeatSignInVerificationSystem")
                .addParam("packageName", (Object) callingPackage)
                .addParam("sign", (Object) signature)
                .addParam("openid", (Object) openId)
                .addParam("access_token", (Object) accessToken)
                .addParam("appid", (Object) appId);
        RequestManager.getInstance().send(request, this::onRepeatSignInResult);
    }

    private void onRepeatSignInResult(BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            AuthLoginBean bean = resp.getData(AuthLoginBean.class);
            finishWithToken(bean.getAccess_token());
        } else {
            // A rejected repeat sign-in falls back to full verification; the loading dialog is
            // already hidden, so the second request runs without it.
            requestVerification();
        }
    }

    private void finishWithToken(String token) {
        // Returns the token with RESULT_OK at once, so on this path the consent screen stays
        // invisible.
        confirmButton.setEnabled(true);
        Intent intent = new Intent();
        intent.putExtra("access_token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void bindCancel() {
        // Makes the screen visible with confirm wired only to finish, so no result is set and the
        // caller receives the default RESULT_CANCELED.
        confirmButton.setEnabled(true);
        rootLayout.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        finish();
    }
}
