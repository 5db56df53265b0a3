/*
 * Drives the account-verification step of account deletion. When the view model delivers account
 * info, the fragment sets up only the email, mobile and linked third-party options the account
 * has. Picking email or mobile hides the option list, shows the code panel and asks the view model
 * to send a code. A completed code goes to SMS or mail verification depending on the stored
 * verifyType. Third-party options hand a shared callback to the host activity, which runs the
 * platform login and passes the result to the view model, while status and countdown LiveData
 * drive the resend button and the move to step 5.
 */
package com.belvelio.fendano.delete.account.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountFragment;
import com.belvelio.fendano.delete.account.bean.AccountInfoBean;
import com.belvelio.fendano.delete.account.view.VerifyCodesView;
import com.belvelio.fendano.delete.account.view.VerifyItemView;

/**
 * 验证账号
 */
public class DelAccountStep4Fragment extends BaseDeleteAccountFragment<DeleteAccountViewModel> {

    private LinearLayout selectVerifyLL;
    private TextView cancelTv;
    private RelativeLayout verifyCodesRL;
    private VerifyCodesView verifyCodesView;
    private TextView tipsTv;
    /**
     * Set by the last option clicked: "Email", "Mobile", or a third-party view's tag. Code entry
     * and resend do nothing unless it holds "Email" or "Mobile".
     */
    private String verifyType;
    private VerifyItemView emailView, mobileView, facebookView, googleView, twitterView;
    /**
     * Assigned only in showAccountInfo. The mobile send and SMS verify read its number and country
     * code, so those paths rely on the account info having arrived first.
     */
    private AccountInfoBean accountInfo;

    //第三方平台验证回调
    private PlatformCallback thirdPartyListener = new PlatformCallback() {
        @Override
        public void onSelected(int platFormType) {
            // Turns loading on through the view model's loading LiveData while the platform login
            // runs. Each of the other three callbacks hides the loading dialog.
            viewModel.getLoadingLiveData().postValue(true);
        }

        @Override
        public void onPlatformPicked(PlatformBean platformBean) {
            DialogHelper.hideLoading();
            // Loading is hidden first, then the platform type and auth user id picked by the
            // activity go to the view model for verification.
            viewModel.verifyThirdParty(platformBean.getType(), platformBean.getAuthUserId());
        }

        @Override
        public void onTextChanged(String error) {
            // The error text and verifyType, which is the clicked view's tag, are passed as the
            // format arguments of the toast.
            ToastUtil.showCustomToastText(StringUtils2.format(R.string.del_account_step4_third_error, error, verifyType));
            DialogHelper.hideLoading();
        }

        @Override
        public void onReset() {
            DialogHelper.hideLoading();
        }
    };
    private TextView codeTv;

    /**
     * Creates the fragment with an empty argument bundle. All of its data arrives later through
     * the view model.
     */
    public static DelAccountStep4Fragment newInstance() {
        DelAccountStep4Fragment fragment = new DelAccountStep4Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_account_step4;
    }

    @Override
    public void initView() {
        emailView = (VerifyItemView) findView(R.id.emailView);
        mobileView = (VerifyItemView) findView(R.id.mobileView);
        facebookView = (VerifyItemView) findView(R.id.thirdFacebookView);
        googleView = (VerifyItemView) findView(R.id.thirdGoogleView);
        twitterView = (VerifyItemView) findView(R.id.thirdTwitterView);
        selectVerifyLL = (LinearLayout) findView(R.id.selectVerifyLL);
        verifyCodesRL = (RelativeLayout) findView(R.id.verifyCodesRL);
        verifyCodesView = (VerifyCodesView) findView(R.id.verifyCodesView);
        cancelTv = (TextView) findView(R.id.cancelTv);
        tipsTv = (TextView) findView(R.id.tipsTv);
        codeTv = (TextView) findView(R.id.codeTv);
        cancelTv.setOnClickListener(v -> {
            onCancelClick(v);
        });
        emailView.setOnClickListener(v -> {
            onEmailClick(v);
        });
        mobileView.setOnClickListener(v -> {
            onMobileClick(v);
        });
        facebookView.setOnClickListener(v -> {
            onFacebookClick(v);
        });
        googleView.setOnClickListener(v -> {
            onGoogleClick(v);
        });
        twitterView.setOnClickListener(v -> {
            onTwitterClick(v);
        });
        codeTv.setOnClickListener(v -> {
            onCodeClick(v);
        });
        // Fires once the code view reports a full code. The branch reads verifyType, so a code
        // typed while a third-party type is stored is not sent anywhere.
        verifyCodesView.setInputCompleteListener(new VerifyCodesView.InputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                if (TextUtils.equals(verifyType, "Mobile")) {
                    // SMS verification uses the same number and country code the code was sent to,
                    // taken from accountInfo.
                    viewModel.verifySms(accountInfo.getMobile(), accountInfo.getCountryCode(), code);
                } else if (TextUtils.equals(verifyType, "Email")) {
                    viewModel.verifyDeleteMail(code);
                }

            }
        });
    }

    /**
     * Leaves the deletion flow for the main discovery screen without touching any flow state.
     */
    private static void onCancelClick(View view) {
        RouteNavigator.toMainDiscovery();
    }

    /**
     * Email and mobile clicks both swap the option list for the code panel and send a first code
     * at once. The same sender runs again on resend.
     */
    private void onEmailClick(View view) {
        verifyType = "Email";
        selectVerifyLL.setVisibility(View.GONE);
        verifyCodesRL.setVisibility(View.VISIBLE);
        tipsTv.setText(StringUtils2.getString(R.string.del_account_step4_tip2));
        sendEmailCode();
    }

    private void onMobileClick(View view) {
        verifyType = "Mobile";
        selectVerifyLL.setVisibility(View.GONE);
        verifyCodesRL.setVisibility(View.VISIBLE);
        tipsTv.setText(StringUtils2.getString(R.string.del_account_step4_tip2));
        sendMobileCode();
    }

    private void onFacebookClick(View view) {
        onThirdPartyClick(view);
    }

    private void onGoogleClick(View view) {
        onThirdPartyClick(view);
    }

    private void onTwitterClick(View view) {
        onThirdPartyClick(view);
    }

    /**
     * Resends through the same path as the first send, chosen by verifyType. For any third-party
     * type it does nothing.
     */
    private void onCodeClick(View v) {
        if (TextUtils.equals(verifyType, "Mobile")) {
            sendMobileCode();
        } else if (TextUtils.equals(verifyType, "Email")) {
            sendEmailCode();
        }
    }

    @Override
    public void initData() {
        // Starts the account-info load. The result arrives through the observer registered in
        // initViewModel, which sets up the option views.
        viewModel.loadAccountInfo();
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        //返回账户信息
        viewModel.getAccountInfo().observe(this, accountInfo1 -> {
            showAccountInfo(accountInfo1);
        });
        // Size and position LiveData carry integer status codes here. handleCodeStatus reacts to
        // the first stream and handleResendStatus to the second.
        viewModel.getSizeLiveData().observe(this, codeStatus -> {
            handleCodeStatus(codeStatus);
        });
        viewModel.getPositionLiveData().observe(this, codeResendStatus -> {
            handleResendStatus(codeResendStatus);
        });
        viewModel.getCountdown().observe(this, countdown -> {
            showResendCountdown(countdown);
        });
    }

    /**
     * Each option is set up only when the account has matching data: a non-empty email, a
     * non-empty mobile number, or an OAuth entry of type 1 (Google), 2 (Facebook) or 5 (Twitter).
     * Views that are not set up keep their layout state.
     */
    private void showAccountInfo(AccountInfoBean accountInfoBean) {
        accountInfo = accountInfoBean;
        if (!TextUtils.isEmpty(accountInfo.getEmail())) {
            emailView.setup(R.mipmap.del_account_icon_email, R.string.del_account_step4_email, "Email");
            emailView.setDescribe(StringUtils2.toStyledText(StringUtils2.format(R.string.del_account_step4_email_s, accountInfo.getEmail())));
        }

        if (!TextUtils.isEmpty(accountInfo.getMobile())) {
            // Example: country code 44 and mobile 7700900123 give "+44 7700900123".
            String phoneNumber = "+" + accountInfo.getCountryCode() + " " + accountInfo.getMobile();
            mobileView.setup(R.mipmap.del_account_icon_mobile, R.string.del_account_step4_mobile, "Mobile");
            mobileView.setDescribe(StringUtils2.toStyledText(StringUtils2.format(R.string.del_account_step4_mobile_s, phoneNumber)));
        }

        // A null OAuth list returns here, after email and mobile are already handled. Type values
        // other than 1, 2 and 5 in the list are ignored.
        if (accountInfo.getOauthList() == null) {
            return;
        }
        for (AccountInfoBean.PlatformBean platformBean : accountInfo.getOauthList()) {
            if (platformBean.getType() == 1) {
                googleView.setup(R.mipmap.del_account_icon_google, R.string.del_account_step4_google, "Google");
            } else if (platformBean.getType() == 2) {
                facebookView.setup(R.mipmap.del_account_icon_facebook, R.string.del_account_step4_facebook, "Facebook");
            } else if (platformBean.getType() == 5) {
                twitterView.setup(R.mipmap.del_account_icon_twitter, R.string.del_account_step4_twitter, "Twitter");
            }
        }

    }

    /**
     * Codes 100, 101 and 104 advance to step 5. Codes 102 and 103 disable the resend button and
     * reopen the keyboard on the code field. Any other value is ignored.
     */
    private void handleCodeStatus(Integer codeStatus) {
        if (codeStatus == 100) {
            navigateToStep5();

        } else if (codeStatus == 101) {
            navigateToStep5();

        } else if (codeStatus == 102) {
            codeTv.setEnabled(false);
            ((DeleteAccountActivity) activity).showKeyboardDelayed(verifyCodesView.getCodeEt());

        } else if (codeStatus == 103) {
            codeTv.setEnabled(false);
            ((DeleteAccountActivity) activity).showKeyboardDelayed(verifyCodesView.getCodeEt());

        } else if (codeStatus == 104) {
            navigateToStep5();
        }
    }

    /**
     * Codes 101 and 104 clear the code field and reopen the keyboard. Code 106 disables the resend
     * button, shows the resend label and greys it out. Other values change nothing.
     */
    private void handleResendStatus(Integer status) {
        if (status == 101) {
            verifyCodesView.getCodeEt().setText("");
            ((DeleteAccountActivity) activity).showKeyboardDelayed(verifyCodesView.getCodeEt());
        } else if (status == 104) {
            verifyCodesView.getCodeEt().setText("");
            ((DeleteAccountActivity) activity).showKeyboardDelayed(verifyCodesView.getCodeEt());
        } else if (status == 106) {
            codeTv.setEnabled(false);
            codeTv.setText(StringUtils2.getString(R.string.del_account_step5_resend));
            codeTv.setTextColor(getResources().getColor(R.color.color_7E8299));
        }
    }

    /**
     * Zero re-enables the resend button in the main color. Any other value is shown with an "s"
     * suffix in the get-code text, so 42 becomes "42s", and the button turns grey. The enabled
     * flag is left as the status handlers set it.
     */
    private void showResendCountdown(Integer seconds) {
        if (seconds == 0) {
            codeTv.setEnabled(true);
            codeTv.setText(StringUtils2.getString(R.string.del_account_step5_resend));
            codeTv.setTextColor(getResources().getColor(R.color.color_main));
        } else {
            codeTv.setText(StringUtils2.format(R.string.del_account_step5_get_otp_s, seconds + "s"));
            codeTv.setTextColor(getResources().getColor(R.color.color_7E8299));
        }
    }

    /**
     * Replaces this fragment with step 5 through the host activity. The cast assumes the fragment
     * lives in DeleteAccountActivity.
     */
    private void navigateToStep5() {
        ((DeleteAccountActivity) activity).showStep(5);
    }

    /**
     * The clicked view's tag picks the platform and its type code. The callback is registered
     * before login starts, so results reach thirdPartyListener. A tag matching none of the three
     * starts nothing but still overwrites verifyType.
     */
    private void onThirdPartyClick(View v) {
        verifyType = (String) v.getTag();
        if (TextUtils.equals(verifyType, "Facebook")) {
            ((DeleteAccountActivity) activity).setPlatformCallback(thirdPartyListener, 2);
            ((DeleteAccountActivity) activity).startPlatformAuth(2);
        } else if (TextUtils.equals(verifyType, "Google")) {
            ((DeleteAccountActivity) activity).setPlatformCallback(thirdPartyListener, 1);
            ((DeleteAccountActivity) activity).startPlatformAuth(1);
        } else if (TextUtils.equals(verifyType, "Twitter")) {
            ((DeleteAccountActivity) activity).setPlatformCallback(thirdPartyListener, 5);
            ((DeleteAccountActivity) activity).startPlatformAuth(5);
        }
    }

    /**
     * The same scene code goes both to the send call and to the activity's SMS autofill on the
     * code field.
     */
    private void sendMobileCode() {
        // "16" 为短信验证码的场景类型
        viewModel.sendSms(accountInfo.getMobile(), "16", accountInfo.getCountryCode());
        ((DeleteAccountActivity) activity).autoFillSmsCode(verifyCodesView.getCodeEt(), "16");
    }

    private void sendEmailCode() {
        viewModel.sendDeleteMail();
    }
}
