/*
 * Lets the signed-in user grant another app access to their account and sends the outcome back to
 * that app. The launching intent's URI carries a base64 "data" parameter, which is parsed into the
 * request fields. The calling package and its signature, both inherited fields, are checked
 * against the server before the screen becomes visible. The screen then shows the app and the
 * requested scopes. Confirming asks the server for an authorization code. Every path ends in
 * returnResult, which fires the caller's scheme URI with a base64 bundle (9000 success, 5000
 * cancel, 4000 error) and closes the activity.
 */
package com.belvelio.sasa.main.business.auth;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.BundleJsonUtil;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.main.R;

import java.util.HashMap;

public class OpenAuthLoginActivity extends BaseOpenActivity {

    private View rootLayout;
    private TextView titleLeftView;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView titleView;
    private TextView scopeView;
    private CircleImageView headView;
    private TextView nameView;
    private TextView confirmView;

    /**
     * Request fields parsed in checkSign; they are sent to the server and echoed back to the
     * caller in returnResult, and stay null if parsing fails.
     */
    private String appId;
    private String scope;
    private String session;
    private String state;
    private String scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_common_auth_login);

        initViews();
        // Kept hidden until the server accepts the caller, so a rejected caller only ever gets the
        // error reply and the activity closes without showing anything.
        rootLayout.setVisibility(View.INVISIBLE);
        checkSign();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rootLL);
        titleLeftView = (TextView) findViewById(R.id.titleLeftTv);
        appIconView = (ImageView) findViewById(R.id.appIconIv);
        appNameView = (TextView) findViewById(R.id.appNameTv);
        titleView = (TextView) findViewById(R.id.tv_title);
        scopeView = (TextView) findViewById(R.id.tv_scope);
        headView = (CircleImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        confirmView = (TextView) findViewById(R.id.confirmTv);

        // Disabled until showAuthInfo has run with a successful check, so authorize cannot be
        // reached before the caller is verified.
        confirmView.setEnabled(false);
        titleLeftView.setOnClickListener(v -> onCancelClick(v));
    }

    private void onCancelClick(View v) {
        // 5000 marks a user cancel; no code is sent and the request's own state is echoed back.
        returnResult(5000, "CANCEL", null, null);
    }

    private void checkSign() {
        // Without a login, showLoginPrompt is called and no request is made, so the fields stay
        // null.
        if(!UserCookies.isLoggedIn()) {
            showLoginPrompt();
            return;
        }

        // A missing data URI, bad base64 or a missing key is caught here; the affected fields stay
        // null and the check request below is still sent.
        try {
            //parameters
            Intent intent = getIntent();
            Uri uri = intent.getData();
            String authData = uri.getQueryParameter("data");
            HashMap map = BundleJsonUtil.base64ToMap(authData);
            appId = (String) map.get("appId");
            scope = (String) map.get("scope");
            state = (String) map.get("state");
            scheme = (String) map.get("scheme");
            session = (String) map.get("session");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));

        // Signed request in which the server matches the caller's package name and signing
        // signature against the claimed appId.
        HttpRequest request = HttpRequest.create("/authorize/oauth2/checkSign")
                .setSigned(true)
                .addParam("osType", AppConfig.osType)
                .addParam("appId", appId)
                .addParam("packageName", callingPackage)
                .addParam("sign", signature);
        HttpClient.getInstance().send(request, resp -> onCheckSignResponse(resp));
    }

    private void onCheckSignResponse(BaseResp resp) {
        DialogHelper.hideLoading();
        // A rejection is passed to getAppSignature, which replies with error 4000 and the server
        // message, then closes.
        if (resp.isOk()) {
            AuthResult result = resp.getData(AuthResult.class);
            showAuthInfo(callingPackage, result);
        } else {
            getAppSignature(resp.getMsg());
        }
    }

    private void showAuthInfo(String packageName, AuthResult authResult) {
        rootLayout.setVisibility(View.VISIBLE);
        PackageManager packageManager = getPackageManager();
        // Local icon and label come from PackageManager first; if the package is not installed,
        // the layout defaults stay in place.
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            final Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
            final String label = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            appIconView.setImageDrawable(drawable);
            appNameView.setText(label);
            titleView.setText(StringUtils2.formatString(R.string.auth_txt_auth_login_title, label));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Server-side app details override the local name and title; the logo replaces the local
        // icon only when it is non-empty.
        if(authResult.getOauthApplication() != null) {
            appNameView.setText(authResult.getOauthApplication().getAppName());
            if(StringUtils2.isNotEmpty(authResult.getOauthApplication().getAppLogo())) {
                ImageUtils.loadImageWithDefault(appIconView, authResult.getOauthApplication().getAppLogo());
            }
            titleView.setText(StringUtils2.formatString(R.string.auth_txt_auth_login_title, authResult.getOauthApplication().getAppName()));
        }
        // Lists only the scopes whose authority code occurs as a substring of the requested scope
        // string, one per line. For example, scope "user_info,friends" with codes "user_info" and
        // "phone" shows just the user_info text. An empty scope leaves the view blank, and null
        // scopes leave it untouched.
        StringBuffer sb = new StringBuffer();
        if(authResult.getScopes() != null) {
            for (int i = 0; i < authResult.getScopes().size(); i++) {
                if (StringUtils2.isNotEmpty(scope)) {
                    if (scope.contains(authResult.getScopes().get(i).getAuthorityCode())) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(authResult.getScopes().get(i).getDisContent());
                    }
                }
            }
            scopeView.setText(sb.toString());
        }
        // Shows the current user's nickname and avatar so they can see which account is being
        // granted.
        nameView.setText(UserCookies.getUserInfo().getNickname());
        ImageUtils.loadAvatar(headView, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
        confirmView.setEnabled(true);
        confirmView.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onConfirmClick(View v) {
        authorize();
    }

    private void authorize() {
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));

        // Asks for an authorization code, sending the same appId, package and signature as the
        // check plus the request's state and scope.
        HttpRequest request = HttpRequest.create("/authorize/oauth2/app/authorize")
                .setSigned(true)
                .addParam("osType", AppConfig.osType)
                .addParam("response_type", "code")
                .addParam("appId", appId)
                .addParam("packageName", callingPackage)
                .addParam("sign", signature)
                .addParam("state", state)
                .addParam("scope", scope);
        HttpClient.getInstance().send(request, resp -> onAuthorizeResponse(resp));
    }

    private void onAuthorizeResponse(BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            // On success the code and state are taken from the server response, not from the
            // original request.
            returnResult(9000, "SUCCESS", resp.getDataBasicValue("code"), resp.getDataBasicValue("state"));
        } else {
            getAppSignature(resp.getMsg());
        }
    }

    private void getAppSignature(String msg) {
        // Every server failure reaches the caller as result 4000 carrying the server message.
        returnResult(4000, msg, null, null);//error
    }

    // Hands the result back to the calling app through its scheme, then closes
    private void returnResult(int authResult, String msg, String code, String errorState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("appId", appId);
            bundle.putString("scope", scope);
            bundle.putString("session", session);
            bundle.putInt("result", authResult);
            bundle.putString("message", msg);

            // Only a 9000 result carries the code, and its state comes from the server via the
            // errorState argument. Every other result echoes the state from the incoming request.
            if(authResult == 9000) {
                bundle.putString("code", code);
                bundle.putString("state", errorState);
            } else {
                bundle.putString("state", state);
            }

            String data = BundleJsonUtil.bundleToBase64(bundle);
            // If scheme is null or the data is unparsable, this throws; the exception is caught
            // and finish still closes the activity without a reply.
            Uri uri = Uri.parse(scheme).buildUpon().appendQueryParameter("data", data).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pins the reply intent to the calling package, so the code is delivered only to the
            // app that was verified.
            intent.setPackage(callingPackage);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the activity closes after every result, including when launching
            // the reply fails.
            finish();
        }
    }
}
