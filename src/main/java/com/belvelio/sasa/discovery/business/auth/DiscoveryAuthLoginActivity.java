/*
 * Consent screen where the user lets an app, named by appId, get an OAuth2 code for a scope. The
 * intent extra dataJson supplies appId and scope. The view stays invisible until
 * AuthLoginViewModel returns the app's details, and it shows the user's name and avatar when the
 * user is logged in. Confirm calls authorize and cancel posts ret -1. Any H5_OAUTH2_RESULT event
 * seen while the screen is alive closes it, including the screen's own cancel event.
 */
package com.belvelio.sasa.discovery.business.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.discovery.DiscoveryPagePartModel;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.base.BaseDiscoveryActivity;

import org.json.JSONObject;

public class DiscoveryAuthLoginActivity extends BaseDiscoveryActivity<AuthLoginViewModel> {

    private String appId;
    private String scope;

    private TextView titleLeftText;

    private ImageView appIcon;
    private TextView appName;

    private TextView titleText;
    private TextView scopeText;

    private CircleImageView headImage;
    private TextView nameText;

    private TextView confirmText;
    private View rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_common_auth_login);
        initViews();
        // Hidden until showAppInfo receives app details, so a failed app lookup leaves the screen
        // blank.
        rootLayout.setVisibility(View.INVISIBLE);
        String dataJson = getIntent().getStringExtra("dataJson");
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            appId = jsonObject.optString("appId");
            scope = jsonObject.optString("scope");
        } catch (Exception ignore) { }
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(scope)) {
            loadAuthInfo();
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            finish();
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rootLL);
        titleLeftText = findViewById(R.id.titleLeftTv);
        appIcon = findViewById(R.id.appIconIv);
        appName = findViewById(R.id.appNameTv);
        titleText = findViewById(R.id.tv_title);
        scopeText = findViewById(R.id.tv_scope);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        confirmText = findViewById(R.id.confirmTv);

        titleLeftText.setOnClickListener(this::onBackClicked);
        confirmText.setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);

        // Both observers are bound to this activity's lifecycle, so they stop when it is
        // destroyed.
        viewModel.getDiscoveryPart().observe(this, this::showAppInfo);
        LiveBus.get().with(LiveBusKey.H5_OAUTH2_RESULT, JSONObject.class)
                .observe(this, this::onAuthResult);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onConfirmClicked(View v) {
        viewModel.authorize(appId, scope);
    }

    private void onCancelClicked(View v) {
        try {
            JSONObject data = new JSONObject();
            data.put("ret", -1).put("codeMsg", "cancel");
            LiveBus.get().post(LiveBusKey.H5_OAUTH2_RESULT, data);
        } catch (Exception ignore) { }
        // The cancel event is posted before finish, so the waiting listener sees ret -1 with
        // codeMsg cancel.
        finish();
    }

    private void showAppInfo(DiscoveryPagePartModel appPart) {
        // Null is ignored, so the screen stays hidden.
        if (appPart == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        ImageUtils.loadImageWithDefault(appIcon, appPart.getIcon());
        appName.setText(appPart.getName());
        titleText.setText(StringUtils2.getFormatString(R.string.auth_txt_auth_login_title, appPart.getName()));
    }

    private void onAuthResult(JSONObject data) {
        // Any result closes the screen, whatever its ret value.
        finish();
    }

    private void loadAuthInfo(){
        // App details are requested whether or not the user is logged in.
        viewModel.loadPartByAppId(appId);
        if (!UserCookies.isLoggedIn()) {
            // Without a login, the user name and avatar stay empty.
            showLoginDialog();
            return;
        }
        nameText.setText(UserCookies.getUserInfo().getNickname());
        ImageUtils.loadAvatar(headImage, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
    }

    public void showLoginDialog() {
        DialogHelper.showConfirmWithCallback(context, "Please Login Nuvexa", new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // toLogin gets 1 when the stored user info has both a user id and a mobile number,
                // else 0; the screen then closes either way.
                if (UserCookies.getUserInfo() != null && !TextUtils.isEmpty(UserCookies.getUserInfo().getUserId()) && !TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
                    RouteNavigator.toLogin(1);
                } else {
                    RouteNavigator.toLogin(0);
                }
                finish();
            }

            // Cancel only dismisses the dialog; the consent screen stays open without user
            // details.
            @Override
            public void onCancel() {
            }
        });
    }

}
