/*
 * Shows the currently linked OAuth account, with an icon chosen by the cached OAuth type and a
 * name taken from the OAuth name or the user name, plus an unlink button. Confirming the dialog
 * calls unbindCurrentOauthAccount. When getSizeLiveData posts, the cached OAuth uid and name are
 * cleared, the screen closes and a toast is shown.
 */
package com.belvelio.sasa.main.business.user.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.profile.MyProfileViewModel;

public class AccountUnLinkActivity extends AbsLifecycleActivity<MyProfileViewModel> {

    private ImageView oauthImage;
    private TextView oauthNameText, unLinkText;
    /**
     * Stays empty when neither an OAuth name nor a user name is found, so the name view and the
     * dialog text get an empty string.
     */
    private String oauthDisplayName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseView();
        setContentView(R.layout.activity_me_account_link);
        initViews();
    }

    private void initViews() {
        oauthImage = findViewById(R.id.oauthImage);
        oauthNameText = findViewById(R.id.oauthName);
        unLinkText = (findViewById(R.id.unLinkTv));
        setTitle(StringUtils2.getString(R.string.otp_link_account));
        titleBar.reset();
        titleBar.setTitleColor(R.color.text_color_purple_deep);

        if (null != titleBar) {
            titleBar.setBgColor(R.color.white);
            titleBar.setBackIcon(R.drawable.common_icon_back_blue);
            titleBar.setTitleColor(R.color.text_color_purple_deep);
        }

        // With no linked uid the unlink text gets the disabled style and is turned off.
        if (TextUtils.isEmpty(UserCookies.getUserInfo().getOauthUid())) {
            unLinkText.setTextAppearance(context, R.style.BtnNotCommStyle);
            unLinkText.setEnabled(false);
        }
        if (TextUtils.isEmpty(UserCookies.getUserInfo().getOauthUid())) {
            if (!TextUtils.isEmpty(UserCookies.getUserInfo().getUserName())) {
                oauthDisplayName = UserCookies.getUserInfo().getUserName();
            }
        } else {
            // Same fallback as AccountActivity's linked-account row: OAuth name first, then user
            // name.
            if (!TextUtils.isEmpty(UserCookies.getUserInfo().getOauthName())) {
                oauthDisplayName = UserCookies.getUserInfo().getOauthName();
            } else {
                oauthDisplayName = UserCookies.getUserInfo().getUserName();
            }
            // Types 1, 2, 4 and 5 map to the Google, Facebook, exchange and Twitter images; any
            // other type keeps the layout's own image.
            if (UserCookies.getUserInfo().getOauthType() == 1) {
                oauthImage.setImageResource(R.drawable.img_google);
            } else if (UserCookies.getUserInfo().getOauthType() == 2) {
                oauthImage.setImageResource(R.drawable.img_facebook);
            } else if (UserCookies.getUserInfo().getOauthType() == 4) {
                oauthImage.setImageResource(R.drawable.img_fendano_exchange);
            } else if (UserCookies.getUserInfo().getOauthType() == 5) {
                oauthImage.setImageResource(R.drawable.img_twitter);
            }
        }
        oauthNameText.setText(oauthDisplayName);
        unLinkText.setOnClickListener(this);

        // Runs after the uid check, so the final enabled state follows only whether a mobile
        // number is cached. The style set above stays.
        if (StringUtils2.isNotEmpty(UserCookies.getUserInfo().getMobile())) {
            unLinkText.setEnabled(true);
        } else {
            unLinkText.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.unLinkTv) {
            // The display name is placed into the resource string through String.format.
            String contentStr = String.format(StringUtils2.getString(R.string.otp_link_account_notice_content), oauthDisplayName);
            DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.otp_link_account_notice_title),
                    contentStr, StringUtils2.getString(R.string.otp_link_account_verify_now), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            viewModel.unbindCurrentOauthAccount();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSizeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // Any value posted is handled as success; it is cast to Integer and not checked
                // further.
                onUnbindSuccess((Integer) o);
            }

            private void onUnbindSuccess(Integer result) {
                // 解绑成功，同步用户数据
                UserCookies.getUserInfo().setOauthUid("");
                UserCookies.getUserInfo().setOauthName("");
                finish();
                ToastUtil.showCustomToastText("success");
            }
        });
    }
}
