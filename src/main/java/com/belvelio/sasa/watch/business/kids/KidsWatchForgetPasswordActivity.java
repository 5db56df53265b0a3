/*
 * Resets the kids-watch PIN through one shared layout whose widgets are shown or hidden as the
 * `step` field changes. The user proves identity either with the current password, checked via
 * `checkPassword` and `getPinCheckResult`, or with an SMS OTP checked via `verifySmsCode`. Either
 * way leads to `showNewPasswordStep`. The new PIN is then entered twice and sent to `addUserPin`.
 * Replies come back as LiveBus events with codes such as "2000" and "5000". A `ResendTimer` drives
 * the bottom text between OTP sends.
 */
package com.belvelio.sasa.watch.business.kids;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.view.VerifyCodesView;

/**
 * Resets the kids-watch PIN in three steps on the shared password layout. The
 * "isSetUpFendanoPassword" extra chooses the entry path. "1" starts with the current-password input.
 * "2" starts with an OTP sent to the user's mobile.
 */
public class KidsWatchForgetPasswordActivity extends BaseWatchActivity<KidsWatchViewModel> {

    TextView titleView;
    TextView contentView;
    TextView bottomView;
    TextView confirmView;
    VerifyCodesView verifyCodesView;
    EditText passwordInput;
    View passwordInputView;
    /**
     * Null until the first send-OTP event, and each such event replaces it with a fresh countdown.
     * It is cancelled on leaving the OTP step and in `onDestroy`.
     */
    KidsWatchForgetPasswordActivity.ResendTimer resendTimer;
    TitleBar titleBar;
    // 0: verify OTP, 1: enter new pin, 2: confirm new pin
    int step = 0;
    /**
     * First entry of the new PIN, captured when step 1 completes and sent with the confirmation in
     * step 2.
     */
    String newPassword = "";
    int retryCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_kids_watch_setting_password;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.post_watch_kids_watch));
        titleBar = findViewById(R.id.titleBar);
        titleView = findViewById(R.id.post_kids_watch_title);
        contentView = findViewById(R.id.post_kids_watch_content);
        bottomView = findViewById(R.id.post_kids_watch_bottom);
        bottomView.setOnClickListener(this);
        bottomView.setVisibility(View.VISIBLE);
        confirmView = findViewById(R.id.post_kids_watch_comfirm);
        confirmView.setOnClickListener(this);

        passwordInput = findViewById(R.id.post_kids_watch_input_fendano_password);
        passwordInputView = findViewById(R.id.post_kids_watch_input_fendano_password_view);
        verifyCodesView = findViewById(R.id.verify_code_view);
        // One code box serves every step, so the completion handler dispatches on `step`. While
        // the current-password input is shown, `step` is still 0 but this box is hidden.
        verifyCodesView.setInputCompleteListener(new VerifyCodesView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                if (step == 0) {
                    String account = UserCookies.getUserInfo().getMobile();
                    String countryCode = UserCookies.getUserInfo().getMobileCode();

                    // Uses the same mobile, country code and "2" argument as the send calls.
                    // Success arrives as the verify-OTP LiveBus event, not as a return value.
                    viewModel.verifySmsCode(account, verifyCodesView.getEditText().getText().toString(), "2", countryCode);

                } else if (step == 1) {
                    showVerifyNewPasswordStep();
                } else if (step == 2) {
                    // Sends the first entry together with this confirmation. The outcome comes
                    // back through the add-user-pin LiveBus event handled by `handleResult`.
                    viewModel.addUserPin(newPassword, verifyCodesView.getEditText().getText().toString());
                }
            }

            @Override
            public void onInputIncomplete() {

            }
        });

        // Back from steps 0 and 1 reopens the PIN verification screen. Back from step 2 only
        // rewinds to step 1 and discards the pending confirmation.
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    KidsWatchVerifyPasswordActivity.start(v.getContext());
                    finish();
                } else if (step == 1) {
                    KidsWatchVerifyPasswordActivity.start(v.getContext());
                    finish();
                } else if (step == 2) {
                    showNewPasswordStep();
                } else {
                    finish();
                }
            }
        });

        //getIntent().getStringExtra("isSetUpFendanoPassword") =1:表示已经设置过密码  =2表示未设置过密码
        if (getIntent().getStringExtra("isSetUpFendanoPassword").equals("1")) {
            showInputPasswordStep();
        } else if (getIntent().getStringExtra("isSetUpFendanoPassword").equals("2")) {
            // Only this path requests an OTP as soon as the screen opens.
            showZeroStep();

            String account = UserCookies.getUserInfo().getMobile();
            String countryCode = UserCookies.getUserInfo().getMobileCode();

            viewModel.sendSmsCode(account, "2", countryCode);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Answers the confirm-button password check: "2000" goes straight to the new-PIN step, and
        // "5000" shows red error text in the bottom view.
        viewModel.getPinCheckResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                handleResult(result);
            }

            // This `handleResult` belongs to the anonymous observer, not to the activity's own
            // `handleResult` further down.
            public void handleResult(String result) {
                if (result.equals("2000")) {
                    showNewPasswordStep();

                } else if (result.equals("5000")) {
                    bottomView.setVisibility(View.VISIBLE);
                    bottomView.setText(R.string.post_watch_kids_forget_password_input_password_bottom);
                    bottomView.setTextColor(getResources().getColor(R.color.view_background_red_color));
                }
            }
        });

        // For the send and verify events only their arrival matters; the payload is ignored.
        LiveBus.get().with("post_watch_kids_watch_guide_send_opt", String.class)
                .observe(this, this::onSendOtp);

        LiveBus.get().with("post_watch_kids_watch_guide_verify_opt", String.class)
                .observe(this, this::onVerifyOtp);

        LiveBus.get().with("post_watch_get_add_user_pin", String.class)
                .observe(this, this::handleResult);
    }

    private void onSendOtp(String event) {
        // A 60000 ms countdown ticking every 1000 ms drives the resend label.
        resendTimer = new KidsWatchForgetPasswordActivity.ResendTimer(60000, 1000);
        resendTimer.start();
    }

    private void onVerifyOtp(String event) {
        showNewPasswordStep();
    }

    /**
     * Handles the outcome of `addUserPin`. On "2000" the PIN state is stored as "0" and a restart
     * is broadcast before finishing. On "5000" the mismatch text appears and the underline turns
     * red so step 2 can be retried. Other codes change nothing.
     */
    private void handleResult(String event) {
        if (event.equals("2000")) {
            //密码设置成功
            KidsGuidePrefs.getInstance().setPinState("0");
            LiveBus.get().post("watch_main_restart", Integer.valueOf(0));
            finish();
        } else if (event.equals("5000")) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setText(StringUtils2.getString(R.string.post_watch_kids_watch_setting_password_bottom));
            bottomView.setTextColor(getResources().getColor(R.color.view_background_red_color));
            verifyCodesView.setBottomViewBg(R.color.view_background_red_color);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Tapping the bottom text requests a new SMS code whatever the step; during a countdown
        // `ResendTimer` makes it unclickable.
        if(id==R.id.post_kids_watch_bottom){
            String account = UserCookies.getUserInfo().getMobile();
            String countryCode = UserCookies.getUserInfo().getMobileCode();

            viewModel.sendSmsCode(account, "2", countryCode);

        }

        else if(id==R.id.post_kids_watch_comfirm){

            // The typed current password goes through `CryptoUtil.encrypt` before `checkPassword`,
            // and the reply comes through `getPinCheckResult`.
            viewModel.checkPassword(CryptoUtil.encrypt(passwordInput.getText().toString()));
        }
    }

    private void showZeroStep() {
        titleView.setText(R.string.post_watch_kids_forget_password_zero_title);
        contentView.setText(R.string.post_watch_kids_forget_password_zero_content);

        // Hidden until the send-OTP event starts the countdown, whose ticks make it visible again.
        bottomView.setVisibility(View.GONE);
    }

    private void showInputPasswordStep() {
        titleView.setText(R.string.post_watch_kids_forget_password_zero_title);
        contentView.setText(R.string.post_watch_kids_forget_password_input_password_content);

        verifyCodesView.setVisibility(View.GONE);

        passwordInput.setVisibility(View.VISIBLE);
        passwordInputView.setVisibility(View.VISIBLE);

        bottomView.setVisibility(View.GONE);

        confirmView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached after the OTP or the current password is accepted, or by going back from step 2.
     */
    private void showNewPasswordStep() {
        step = 1;

        // Cancelling matters because each `onTick` makes the bottom view visible again, which
        // would undo the GONE set below.
        if(resendTimer!=null){
            resendTimer.cancel();
        }

        titleView.setText(R.string.post_watch_kids_forget_password_input_new_password_title);
        contentView.setText(R.string.post_watch_kids_forget_password_input_new_password_content);

        verifyCodesView.setVisibility(View.VISIBLE);
        // Clearing the box and graying the underline also removes any earlier red error state.
        verifyCodesView.getEditText().setText("");
        verifyCodesView.setBottomViewBg(R.color.view_background_gray_color);

        passwordInput.setVisibility(View.GONE);
        passwordInputView.setVisibility(View.GONE);

        bottomView.setVisibility(View.GONE);

        confirmView.setVisibility(View.GONE);

    }

    private void showVerifyNewPasswordStep() {
        step = 2;

        // The box is read before being cleared, so `newPassword` holds the first entry.
        newPassword = verifyCodesView.getEditText().getText().toString();
        titleView.setText(R.string.post_watch_kids_forget_password_verify_new_password_title);
        contentView.setText(R.string.post_watch_kids_forget_password_verify_new_password_content);
        verifyCodesView.getEditText().setText("");
        verifyCodesView.setBottomViewBg(R.color.view_background_gray_color);
    }

    public static void start(Context context, String isSetUpFendanoPassword) {
        Intent starter = new Intent(context, KidsWatchForgetPasswordActivity.class);
        starter.putExtra("isSetUpFendanoPassword", isSetUpFendanoPassword);
        context.startActivity(starter);
    }

    @Override
    protected void onDestroy() {
        // Stops timer callbacks that would otherwise touch this activity's views after it is
        // destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class so it can update the activity's views. `onTick` disables the bottom view and
     * shows whole seconds left, e.g. 59000 ms shows 59. `onFinish` turns it back into a clickable
     * resend link.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            bottomView.setClickable(false);
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setText(getString(R.string.post_watch_kids_resend_otp) + " " + (l / 1000) +getString(R.string.post_watch_kids_s));
            bottomView.setTextColor(getResources().getColor(R.color.text_color_gray2));
        }

        @Override
        public void onFinish() {
            bottomView.setClickable(true);
            bottomView.setText(R.string.post_watch_kids_resend_code);
            bottomView.setTextColor(getResources().getColor(R.color.text_color_purple_deep));

        }
    }
}
