/*
 * Lets the user set a new password by typing it twice, with the mobile number taken from
 * UserCookies in onCreate. Typing in either field turns the confirm button on or off. Pressing it
 * sends the mobile and both trimmed values to the view model's changePassword. When the view
 * model's size live data reports 1, a success dialog opens, and its OK button closes the screen.
 * The forget link posts a bus event and then opens PasswordForgetWayActivity.
 */
package com.belvelio.sasa.main.business.user.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtil;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 忘记密码，去修改账号的密码
 *
 */
public class PasswordResetActivity extends AbsLifecycleActivity<RegisterViewModel> {
    private String confirmPassword;
    /**
     * Read once in onCreate from the stored user info, so it is set before any submit can use it.
     */
    private String mobile;
    TextView forgetView;
    EditText passwordInput;
    PasswordEditView confirmPasswordInput;
    TextView confirmButton;
    CheckBox eyeCheckBox;
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_user_password_reset_new);
        // 获取手机号
        mobile = UserCookies.getUserInfo().getMobile();

        initViews();
    }


    public void initViews() {
        forgetView = findViewById(R.id.forgetTv);
        passwordInput = findViewById(R.id.passwordEt);
        confirmPasswordInput = findViewById(R.id.passwordEt2);
        confirmButton = findViewById(R.id.confirmTv);
        eyeCheckBox = findViewById(R.id.eyeCb);
        TextView tvTitle = this.findViewById(R.id.tv_title);
        TextView tvTitleDs = this.findViewById(R.id.tv_title_ds);
        tvTitle.setText(StringUtil.getString(R.string.me_txt_reset_password));
        tvTitleDs.setText(StringUtil.getString(R.string.me_new_pwd_text));

        // One watcher serves both fields, so an edit in either one checks both fields again.
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextWatcher(passwordWatcher);

        // The watcher below also sets the button's enabled state, so the last one to run decides
        // it.
        UserLayoutUtil.bindButtonEnabled(confirmButton, new EditText[]{passwordInput, confirmPasswordInput.passwordEdit});
        forgetView.setOnClickListener(this::onForgetClicked);
        confirmButton.setOnClickListener(v -> submitReset(v));
    }

    private void onForgetClicked(View v) {
        // The event is posted before the next screen starts, so listeners hear it first.
        postEvent(LiveBusKey.USER_FORGET_PASSWORD_SUCCESS);
        PasswordForgetWayActivity.start(context, 1);
    }


    private void submitReset(View v) {
        // Both values are trimmed, and neither is compared with the other here; the view model
        // receives them together with the mobile read in onCreate.
        newPassword = passwordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().trim();
        viewModel.changePassword(mobile, newPassword, confirmPassword);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSizeLiveData().observe(this, new Observer() {
            // Gets the Integer that onChanged casts from the raw Observer value; only 1 opens the
            // dialog, and any other number does nothing.
            public void handleResetResult(@Nullable Integer result) {
                if (result == 1) {
                    // The dialog's cancel callback is empty and a tap outside does not dismiss it,
                    // so OK is the path that finishes this screen.
                    DialogHelper.showDialog(context,
                            R.drawable.common_icon_dialog_success_password,
                            StringUtil.getString(R.string.me_tip_pwd_reset_sus),
                            StringUtil.getString(R.string.me_tip_pwd_reset_sus_1),
                            StringUtil.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).setCanceledOnTouchOutside(false);
                }
            }

            @Override
            public void onChanged(@Nullable Object obj) {
                handleResetResult((Integer) obj);
            }
        });
    }

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when both fields hold text; for example, "abc" and an
            // empty confirm field leave it disabled.
            confirmButton.setEnabled(StringUtil.isNotEmpty(passwordInput.getText().toString())
                    && StringUtil.isNotEmpty(confirmPasswordInput.getText()));
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scroll actions are consumed here and never reach the base handler; every other action
        // goes to it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_SCROLL:
                return true;
            default:
                return super.onTouchEvent(event);

        }
    }
}
