/*
 * Builds the sign-up method chooser: onCreate adds one row for each entry in the view model's
 * sign-up options, which map a title string resource to an icon resource. Clicking a row opens the
 * email or mobile registration page, starts a platform login with a numeric code, or starts
 * exchange authorization. Results come back three ways: the platform callback registered before
 * the rows are built, the ExchangeClient callback fed through onActivityResult, and the view
 * model's login user LiveData. Each successful way builds a new RegOrLoginBean and passes it to
 * goToAppProfiles.
 */
package com.belvelio.sasa.main.business.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.exchange.sdk.auth.ExchangeClient;
import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;

import java.util.Iterator;
import java.util.Map;

public class RegisterWayActivity extends AbsLifecycleActivity<RegisterViewModel> {

    /**
     * Each sign-up path replaces this with a fresh instance before setting its fields, so no
     * field from an earlier attempt reaches the profile page.
     */
    private RegOrLoginBean regOrLoginBean = new RegOrLoginBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_way_register);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDsTitle = findViewById(R.id.tv_title_ds);
        LinearLayout llLayoutView = findViewById(R.id.ll_layout_view);

        // The callback is set before any row exists, so it is already in place when the first
        // click starts a platform login.
        registerPlatformCallback();

        tvTitle.setText(StringUtils2.getString(R.string.text_sign_up_for_fendano));
        tvDsTitle.setText(StringUtils2.getString(R.string.text_sign_up_for_fendano_ds));

        // Rows appear in the map's own iteration order, so the view model's choice of map decides
        // their on-screen order.
        Map<Integer, Integer> signUpOptions = viewModel.getSignUpOptions();
        Iterator<Map.Entry<Integer, Integer>> iterator = signUpOptions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            Integer titleRes = entry.getKey();
            Integer iconRes = entry.getValue();
            // With attachToRoot false, the layout params come from llLayoutView but the row is
            // only added by the explicit addView call below.
            View view = LayoutInflater.from(context).inflate(R.layout.view_app_authorise_item, llLayoutView, false);

            TextView item_tv_title = view.findViewById(R.id.tv_title);
            item_tv_title.setText(StringUtils2.getString(titleRes));

            View iconView = view.findViewById(R.id.iv_icon_item);
            iconView.setBackgroundResource(iconRes);

            // Only the exchange row hides its line1 divider; every other row keeps it.
            if (titleRes == R.string.sign_up_with_fendano_exchange) {
                View line = view.findViewById(R.id.line1);
                line.setVisibility(View.GONE);
            }

            llLayoutView.addView(view);

            // Each lambda captures its own titleRes, and comparing the Integer with an int
            // resource id unboxes it, so the match is by value. A title outside this chain gives a
            // row that does nothing on click.
            view.setOnClickListener(v -> {
                if (titleRes == R.string.sign_up_with_email) {
                    openPage(RegisterEmailActivity.class);
                } else if (titleRes == R.string.sign_up_with_mobile) {
                    openPage(RegisterMobileActivity.class);
                } else if (titleRes == R.string.sign_up_with_facebook) {
                    loginWithPlatform(2);
                } else if (titleRes == R.string.sign_up_with_google) {
                    loginWithPlatform(1);
                } else if (titleRes == R.string.sign_up_with_twitter) {
                    loginWithPlatform(5);
                } else if (titleRes == R.string.sign_up_with_fendano_exchange) {
                    // A new ExchangeClient is created on every click. Its result callback only
                    // fires once onActivityResult forwards the activity result to ExchangeClient.
                    new ExchangeClient(this).startAuth("client-fendano",
                            (resultCode, resultStr, resultData) -> onFendanoExchangeResult(resultCode, resultStr, resultData));
                }
            });
        }
    }

    /**
     * resultStr is not used; only the code and the bundle decide what happens next.
     */
    private void onFendanoExchangeResult(int resultCode, String resultStr, Bundle resultData) {
        handleFendanoResult(resultCode, resultData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to ExchangeClient so the authorize call started from the
        // exchange row can reach onFendanoExchangeResult.
        ExchangeClient.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFendanoResult(int resultCode, Bundle resultData) {
        // Result codes other than 2000 and 4003 fall through silently, with no message to the
        // user.
        switch (resultCode) {
            case 2000:
                regOrLoginBean = new RegOrLoginBean();
                regOrLoginBean.registerType = 4;
                // In the 2000 branch, resultData must be non-null, because the uid is read
                // straight from its "openid" entry.
                regOrLoginBean.uid = resultData.getString("openid");
                goToAppProfiles();
                break;
            case 4003:
                // the exchange app is missing, ask the user to download it
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.common_please_download), StringUtils2.getString(R.string.common__please_download_no_app_tip), StringUtils2.getString(R.string.common_ctrl_ok), null, new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getLoginUserInfo().observe(this, userInfo -> onUserInfoLoaded(userInfo));
    }

    private void onUserInfoLoaded(UserInfo userInfo) {
        if (userInfo != null) {
            // Status 1 or 2 goes on to the profile page with the whole UserInfo attached. Any
            // other status only shows the already-registered toast, and a null value is ignored.
            switch (userInfo.getAuthoriseStatus()) {
                case 1:
                case 2:
                    regOrLoginBean = new RegOrLoginBean();
                    regOrLoginBean.registerType = 4;
                    regOrLoginBean.userInfo = userInfo;
                    goToAppProfiles();
                    break;
                default:
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_number_already_registered));
                    break;
            }
        }
    }

    private void goToAppProfiles() {
        // wayType is set here rather than by each path, so it is written after the path's own
        // fields and is the same for every path.
        regOrLoginBean.wayType = 1;
        RegisterAppProfilesActivity.launch(this, regOrLoginBean);
    }

    private void registerPlatformCallback() {
        setPlatformCallback(new PlatformCallback() {
            @Override
            public void onSelected(int type) {
                // Loading is turned on through the view model's LiveData. The other three
                // callbacks turn it off directly through DialogHelper.hideLoading.
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platform) {
                DialogHelper.hideLoading();
                //平台回调成功，直接跳转App Profile页面
                regOrLoginBean = new RegOrLoginBean();
                regOrLoginBean.uid = platform.getAuthUserId();
                // Here registerType comes from the platform, while the exchange and user-info
                // paths fix it at 4.
                regOrLoginBean.registerType = platform.getType();
                regOrLoginBean.nickName = platform.getAuthUserName();
                regOrLoginBean.gender = platform.getAuthUserGenderInt();
                regOrLoginBean.email = platform.getAuthUserEmail();
                goToAppProfiles();
            }

            @Override
            public void onTextChanged(String error) {
                DialogHelper.hideLoading();
            }

            @Override
            public void onReset() {
                DialogHelper.hideLoading();
            }
        });
    }
}
