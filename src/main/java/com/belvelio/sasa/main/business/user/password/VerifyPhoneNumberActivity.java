/*
 * Verifies the user's phone with an SMS code before a new password is set. The phone and country
 * code are filled in from UserCookies. Send code asks the view model for an SMS and locks the
 * phone field while the countdown runs. Confirm asks the view model to check the code. A result of
 * 2 opens SettingNewPasswordActivity, which later finishes this screen through the static instance
 * field.
 */
package com.belvelio.sasa.main.business.user.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtil;
import com.belvelio.sasa.common.view.GetCodeTextView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 验证手机号
 **/
public class VerifyPhoneNumberActivity extends AbsLifecycleActivity<RegisterViewModel> {
    private EditText verifyCodeInput;
    private GetCodeTextView sendCodeButton;
    private TextView confirmButton;
    private EditText phoneInput;
    private TextView countryCodeView;
    /**
     * Holds the live screen so SettingNewPasswordActivity can finish it once the password is set.
     * It is assigned in onCreate and cleared by that screen or when this screen finishes.
     */
    public static VerifyPhoneNumberActivity instance;
    private TextView phoneView;

    public static void start(Context context, boolean needReferral) {
        Intent starter = new Intent(context, VerifyPhoneNumberActivity.class);
        starter.putExtra("mark", needReferral);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        // Set before the views are built, so the next screen can reach this one once it starts.
        instance = this;
        initViews();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when this object is still the one stored and is really finishing; otherwise
        // a destroy would wipe the reference to a newer screen.
        if (instance == this && isFinishing()) {
            instance = null;
        }
        super.onDestroy();
    }


    private void initViews() {
        setTitleText(StringUtil.getString(R.string.chat_txt_title_set_password));
        phoneView = findViewById(R.id.tv_phone);
        countryCodeView = findViewById(R.id.countriesTv);
        phoneInput = findViewById(R.id.phoneEt);
        verifyCodeInput = findViewById(R.id.verifyCodeEt);
        sendCodeButton = findViewById(R.id.sendCodeTv);
        confirmButton = findViewById(R.id.confirmTv);
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        sendCodeButton.setAboutEditText(phoneInput);

        verifyCodeInput.addTextChangedListener(codeWatcher);

        // For mobile code 1 and mobile 5550100, the label reads "+1 5550100" and the country view
        // reads "+1".
        phoneView.setText("+" + UserCookies.getUserInfo().getMobileCode() + " " + UserCookies.getUserInfo().getMobile());
        phoneInput.setText(UserCookies.getUserInfo().getMobile());
        countryCodeView.setText("+" + UserCookies.getUserInfo().getMobileCode());
    }

    private boolean updateConfirmButton() {
        // Called from codeWatcher on each code edit; the phone must be non-blank and the trimmed
        // code at least 4 characters, so " 123 " leaves the button disabled.
        boolean phoneFilled = phoneInput.getText().toString().trim().length() > 0;
        boolean codeFilled = verifyCodeInput.getText().toString().trim().length() >= 4;
        boolean ready = phoneFilled && codeFilled;

        if (ready) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        return ready;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();

        if (v.getId() == R.id.titleLeftTv) {
            finish();
        } else if (viewId == R.id.sendCodeTv) {
            // The phone is sent as typed, while the country code always comes from the stored user
            // info; the same literal "2" goes to both calls.
            viewModel.sendSmsCode(phoneInput.getText().toString(), "2", UserCookies.getUserInfo().getMobileCode());
            prepareCodeInput(verifyCodeInput, "2");
        } else if (viewId == R.id.confirmTv) {
            // Sends the phone and code exactly as typed, without trimming.
            viewModel.verifySms(phoneInput.getText().toString(), verifyCodeInput.getText().toString(), "2", UserCookies.getUserInfo().getMobileCode());
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getCountdown().observe(this, this::updateSendCodeState);
        viewModel.getSizeLiveData().observe(this, this::onVerifySuccess);
    }

    @SuppressLint("SetTextI18n")
    private void updateSendCodeState(Integer seconds) {
        // When the countdown reaches 0, the resend text appears and both the button and the phone
        // field unlock.
        if (seconds == 0) {
            sendCodeButton.setText(StringUtil.getString(R.string.common_ctrl_resend_otp));
            sendCodeButton.setClickable(true);
            sendCodeButton.setEnabled(true);
            phoneInput.setClickable(true);
            phoneInput.setEnabled(true);
        } else {
            // For 45 the button shows "45″", and the phone field stays locked so the number cannot
            // change while the countdown runs.
            sendCodeButton.setText(seconds + "″");
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            phoneInput.setClickable(false);
            phoneInput.setEnabled(false);

        }
    }

    private void onVerifySuccess(Integer result) {
        // Only 2 hides the loading dialog and moves on; any other value does nothing.
        if (result == 2) {
            DialogHelper.hideLoading();
            //跳转到设置新密码页面
            SettingNewPasswordActivity.start(context, verifyCodeInput.getText().toString(), getIntent().getBooleanExtra("mark", false));
        }
    }

    private final TextWatcher codeWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            // Each edit to the code field checks the button state again.
            updateConfirmButton();
        }
    };
}
