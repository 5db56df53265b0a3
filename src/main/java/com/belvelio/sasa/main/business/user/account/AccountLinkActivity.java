/*
 * Links one third-party account to the user when its icon is tapped. The Facebook, Google and
 * Twitter icons start the shared OAuth login with types 2, 1 and 5, while the exchange icon runs
 * ExchangeClient's own auth flow. Both paths end in bindOauthAccount. When getPlatformLiveData
 * posts, the bean's id and type are copied into the cached user info and the screen closes, so
 * AccountActivity redraws from the cache in its onResume. onActivityResult forwards results to
 * ExchangeClient.
 */
package com.belvelio.sasa.main.business.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.exchange.sdk.auth.ExchangeClient;
import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.profile.MyProfileViewModel;

public class AccountLinkActivity extends AbsLifecycleActivity<MyProfileViewModel> {

    private ImageView accountImage, facebookImage, googleImage, twitterImage, exchangeImage;
    private TextView switchInfoText;
    /**
     * Holds the last platform sent for binding, from either the OAuth callback or the exchange
     * result.
     */
    private PlatformBean selectedPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_account_unlink);
        initBaseView();
        initViews();
    }

    private void initViews() {
        setTitle(StringUtils2.getString(R.string.otp_link_account));
        titleBar.reset();
        titleBar.setTitleColor(R.color.text_color_purple_deep);
        switchInfoText = findViewById(R.id.switchInfoTv);
        switchInfoText.setText(StringUtils2.getString(R.string.otp_click_the_icon_to_bind));
        accountImage = findViewById(R.id.fendanoAccountImg);
        facebookImage = findViewById(R.id.facebookImg);
        googleImage = findViewById(R.id.googleImg);
        twitterImage = findViewById(R.id.twitterImg);
        exchangeImage = findViewById(R.id.fendanoExchangeImg);

        // The account image is hidden but still gets the click listener; onClick has no branch for
        // its id.
        accountImage.setVisibility(View.GONE);

        accountImage.setOnClickListener(this);
        facebookImage.setOnClickListener(this);
        googleImage.setOnClickListener(this);
        twitterImage.setOnClickListener(this);
        exchangeImage.setOnClickListener(this);

        // Same callback pattern as AccountActivity: onSelected shows loading, and the other three
        // callbacks hide it before any bind.
        setPlatformCallback(new PlatformCallback() {

            @Override
            public void onSelected(int type) {
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platformBean) {
                DialogHelper.hideLoading();
                selectedPlatform = platformBean;
                viewModel.bindOauthAccount(platformBean);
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

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs first, then the view id picks the platform type to start.
        if (view.getId() == R.id.facebookImg) {
            startOauthLogin(2);
        } else if (view.getId() == R.id.googleImg) {
            startOauthLogin(1);
        } else if (view.getId() == R.id.twitterImg) {
            startOauthLogin(5);
        } else if (view.getId() == R.id.fendanoExchangeImg) {
            // The result arrives asynchronously in the lambda, after ExchangeClient has received
            // it through onActivityResult below.
            new ExchangeClient(this).startAuth("YOUR_CLIENT_ID", (code, state, bundle) -> onExchangeAuthResult(code, state, bundle));
        }
    }

    private void onExchangeAuthResult(int code, String state, Bundle bundle) {
        handleAuthResult(code, bundle);
    }

    /**
     * Code 2000 binds the "openid" value from the bundle as a type-4 platform, 4000 does nothing,
     * 4003 shows a download prompt whose buttons do nothing, and any other code is ignored.
     */
    private void handleAuthResult(int code, Bundle bundle) {
        switch (code) {
            case 2000:
                String openid = bundle.getString("openid");
                // Type 4 is the value AccountUnLinkActivity maps to the exchange icon.
                selectedPlatform = new PlatformBean("", openid, "", 4);
                viewModel.bindOauthAccount(selectedPlatform);
                break;
            case 4000:
                break;
            case 4003:
                //提示未安装app
                DialogHelper.showDialog(context, 0,
                        StringUtils2.getString(R.string.common_please_download),
                        StringUtils2.getString(R.string.common__please_download_no_app_tip),
                        StringUtils2.getString(R.string.common_ctrl_ok), null,
                        new DialogHelper.OkCancelCallback() {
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
        // A raw Observer is used, so the value is cast to PlatformBean by hand.
        viewModel.getPlatformLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLinkSuccess((PlatformBean) o);
            }

            private void onLinkSuccess(PlatformBean bean) {
                // A null bean leaves the cache unchanged, but the screen still closes.
                if (bean != null) {
                    // 绑定成功，同步用户数据
                    UserCookies.getUserInfo().setOauthUid(bean.getAuthUserId());
                    UserCookies.getUserInfo().setOauthType(bean.getType());
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this static forward, the exchange auth result would not reach the ExchangeClient
        // callback.
        ExchangeClient.onActivityResult(requestCode, resultCode, data);
    }
}
