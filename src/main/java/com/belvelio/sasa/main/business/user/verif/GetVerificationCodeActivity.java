/*
 * Drives the one-time code screen for registering, logging in with a code, verifying a code and
 * changing the mobile number, all described by a RegOrLoginBean from the launching intent.
 * initViews asks the view model to send a code at once, and when the code box is full it submits
 * the code through the view model call chosen by wayType. Results come back through LiveData: user
 * data leads to MainActivity, integer action codes close the screen, reveal the code box, open the
 * new-password screen or confirm a mobile change, and a per-second countdown controls when a
 * resend is allowed.
 */
package com.belvelio.sasa.main.business.user.verif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.bind.ChangeMobileActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetNewActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetPhoneActivity;
import com.belvelio.sasa.main.business.view.VerifyCodesView;

public class GetVerificationCodeActivity<T extends GetVerificationCodeModel> extends AbsLifecycleActivity<GetVerificationCodeModel> {
    private LinearLayout codeLayout;//code 验证码布局
    private LinearLayout viaSmsLayout;//是否显示发送短信
    private TextView viaSmsView;
    private TextView resendView;//是否显示重新发送

    /**
     * Request data read from the intent in initViews; every observer and click handler reads it,
     * and the code box writes the typed code into its sms field before each submit.
     */
    private RegOrLoginBean regBean;

    @SuppressLint("SetTextI18n")
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRegisterResult().observe(this, this::onRegisterSuccess);
        viewModel.getLoginResult().observe(this, this::onLoginSuccess);
        viewModel.getSizeLiveData().observe(this, this::handleAction);
        viewModel.getCountdown().observe(this, this::updateResendCountdown);
    }

    private void onRegisterSuccess(UserInfo userInfo) {
        // The register event carries the phone number and is posted even when the returned user is
        // null; navigateToMain then does nothing for a null user.
        LiveBus.getInstance().post(LiveBusKey.USER_REGISTER_SUCCESS, regBean.phone);
        navigateToMain(userInfo, 3);
    }

    private void onLoginSuccess(UserInfo userInfo) {
        navigateToMain(userInfo, 0);
    }

    /**
     * Reacts to action codes posted by the view model: 1 follows a send failure with code 1020, 2
     * a successful send, 4 a successful verification and 5 a successful mobile change;
     * checkContent can also post a wayType here. Any other value, such as 3, is ignored.
     */
    private void handleAction(Integer integer) {
        switch (integer) {
            case 1:
                finish();
                break;
            case 2:
                codeLayout.setVisibility(View.VISIBLE);
                // Delivery method 2 is the email route in the view model, so the SMS/call switch
                // is hidden for it and shown for every other method.
                viaSmsLayout.setVisibility(regBean.deliveryMethod == 2 ? View.GONE : View.VISIBLE);
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_sent_sus));
                break;
            case 4:
                PasswordForgetNewActivity.start(this, regBean);
                finish();
                break;
            case 5:
                LiveBus.getInstance().post(LiveBusKey.USER_MODIFY_MOBILE_SUCCESS, true);
                ActivityStack.getInstance().finishClasses(PasswordForgetPhoneActivity.class, ChangeMobileActivity.class);
                DialogHelper.showDialog(activity, R.drawable.user_icon_change_mobile_success, StringUtils2.getString(R.string.me_tip_change_mobile_sus),
                        StringUtils2.getString(R.string.me_tip_change_mobile_sus2), StringUtils2.getString(R.string.common_ctrl_ok),
                        "", new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                // The stored mobile and its country code are updated only when
                                // OK is pressed. Touching outside cannot dismiss the dialog.
                                UserInfo mineInfo = UserCookies.getUserInfo();
                                mineInfo.setMobile(regBean.phone);
                                mineInfo.setMobileCode(regBean.selectRegion.getCountryCode());
                                UserCookies.mergeAuthFields(mineInfo);
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).setCanceledOnTouchOutside(false);
                break;
        }
    }

    /**
     * Maps the remaining seconds to the resend controls: at 0 both are enabled with the plain
     * resend label; otherwise both are disabled and the label gets the seconds, so 42 gives the
     * resend-in text followed by "42 s".
     */
    private void updateResendCountdown(Integer currentTimeInSeconds) {
        setResendState(
                currentTimeInSeconds == 0,
                currentTimeInSeconds == 0 ?
                        StringUtils2.getString(R.string.text_otp_resend) :
                        StringUtils2.getString(R.string.text_otp_resend_in) + currentTimeInSeconds + " s",
                currentTimeInSeconds == 0 ?
                        R.color.text_color_gray21 :
                        R.color.text_color_gray25
        );
    }

    private void setResendState(boolean enabled, String text, int textColorResId) {
        viaSmsView.setEnabled(enabled);
        // setOnClickListener in initViews also marks the view clickable, so this call has to run
        // after it to keep the view locked during a countdown.
        resendView.setClickable(enabled);
        resendView.setText(text);
        resendView.setTextColor(getResources().getColor(textColorResId));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_user_register_varify_code_new);
        initViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        regBean = (RegOrLoginBean) getIntent().getSerializableExtra("REG_OR_LOGIN_BEAN");
        codeLayout = findViewById(R.id.ll_code);
        viaSmsLayout = findViewById(R.id.ll_via_sms);
        viaSmsView = findViewById(R.id.tv_via_sms);
        TextView titleView = findViewById(R.id.tv_title);
        TextView titleDsView = findViewById(R.id.tv_title_ds);

        titleView.setText(StringUtils2.getString(R.string.text_otp_verification));
        titleDsView.setText(StringUtils2.getString(R.string.text_otp_verification_tip));
        resendView = findViewById(R.id.verify_code_reciprocal);
        VerifyCodesView verifyCodesView = findViewById(R.id.verify_code_view);
        // 设置通过短信/电话选择提示文字
        viaSmsView.setText(StringUtils2.getString(regBean.deliveryMethod == 0 ?
                R.string.login_btn_get_via_call :
                R.string.login_btn_get_via_sms));
        viaSmsView.setOnClickListener(this::onViaSmsClick);
        // 发送短信
        viewModel.sendSms(regBean, regBean.deliveryMethod);
        // A send request for the bean's own delivery method is already in flight at this point;
        // the resend button repeats exactly that request.
        resendView.setOnClickListener(this::onResendClick);
        // 验证码输入监听
        verifyCodesView.setInputCompleteListener(new VerifyCodesView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // The typed code is stored on the shared bean because every submit path below
                // builds its request from regBean.
                regBean.sms = verifyCodesView.getEditText().getText().toString();
                // wayType 1 registers, 2 logs in, 3 only verifies and 4 changes the mobile; any
                // other value submits nothing.
                switch (regBean.wayType) {
                    case 1:
                        viewModel.registerUser(regBean);
                        break;
                    case 2:
                        viewModel.loginWithSms(regBean);
                        break;
                    case 3:
                        viewModel.verifyCode(regBean);
                        break;
                    case 4:
                        viewModel.modifyMobile(regBean);
                        break;
                }
            }

            @Override
            public void onInputIncomplete() {
            }
        });

        // wayTypeToCode throws IllegalStateException for a wayType outside 1 to 4, so such a bean
        // ends screen setup with an exception.
        super.prepareCodeInput(verifyCodesView.getEditText(), viewModel.wayTypeToCode(regBean.wayType));
    }

    private void onViaSmsClick(View view) {
        // Requests the other channel for this send only: 0 becomes 1 and every other value becomes
        // 0. regBean.deliveryMethod is left unchanged, so the switch label and the resend button
        // keep the original method.
        int newMode = regBean.deliveryMethod == 0 ?
                1 :
                0;
        viewModel.sendSms(regBean, newMode);
    }

    private void onResendClick(View view) {
        viewModel.sendSms(regBean, regBean.deliveryMethod);
    }

    public static void start(Context context, RegOrLoginBean regBean) {
        context.startActivity(new Intent(context, GetVerificationCodeActivity.class).putExtra("REG_OR_LOGIN_BEAN", regBean));
    }

    private void navigateToMain(@Nullable UserInfo su, int showModel) {
        // A null user, as posted after a failed login, leaves the screen open with nothing done.
        if (su != null) {
            PacketSender.startConnect();
            UserCookies.getInstance().setUserInfo(su);
            // The user is stored before the database is switched to that user's id and before
            // MainActivity starts; showModel is 3 after registration and 0 after login.
            DbManager.switchDb(su.getUserId());
            MainActivity.launch(activity, showModel);
            LiveBus.getInstance().post(LiveBusKey.LOGIN_TO_MAIN, true);
            DialogHelper.hideLoading();
            finish();
        }
    }

}
