/*
 * Sets the new password at the end of a reset flow: the typed password is added to the
 * RegOrLoginBean from the intent, which then goes to RegisterViewModel.resetPassword. When the
 * view model's size LiveData reports 1, a success dialog appears that cannot be dismissed by
 * tapping outside. Its OK closes the listed forgot and reset screens through ActivityStack, then
 * this one. The reset button is enabled only while the password field has text.
 */
package com.belvelio.sasa.main.business.user.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.register.RegisterGetOtpWayActivity;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

public class PasswordForgetNewActivity extends AbsLifecycleActivity<RegisterViewModel> {

    private PasswordEditView passwordInput;

    private RegOrLoginBean regBean;

    public static void start(Context context, RegOrLoginBean regBean) {
        context.startActivity(new Intent(context, PasswordForgetNewActivity.class).putExtra("REG_OR_LOGIN_BEAN", regBean));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_password_forget_new);

        // regBean carries the fields gathered by earlier screens, and onForgetNewClick writes into
        // it, so the intent must contain it.
        regBean = (RegOrLoginBean) getIntent().getSerializableExtra("REG_OR_LOGIN_BEAN");

        TextView submit = findViewById(R.id.tv_reset);

        passwordInput = findViewById(R.id.et_password);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        tvTitle.setText(StringUtils2.getString(R.string.login_txt_set_up_new_password));
        tvTitleDs.setText(StringUtils2.getString(R.string.text_reset_password_ds));

        UserLayoutUtil.bindButtonEnabled(submit, new EditText[]{passwordInput.passwordEdit});
    }

    public void onForgetNewClick(View view) {
        if (view.getId() == R.id.tv_reset) {
            // The password is stored on the same bean that came from the intent, so every earlier
            // field is sent along with it.
            regBean.passwd = passwordInput.getText();
            viewModel.resetPassword(regBean);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getSizeLiveData().observe(this, this::onResetSuccess);
    }

    private void onResetSuccess(Integer result) {
        // Only 1 counts as success; other values are ignored.
        if (result == 1) {
            DialogHelper.showDialog(activity, R.drawable.common_icon_dialog_success_password, StringUtils2.getString(R.string.common_tip_modify_success),
                    StringUtils2.getString(R.string.me_tip_pwd_change_sus), StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            // Closing every listed step of the flow means OK returns past the
                            // whole reset chain instead of back into one of its screens.
                            ActivityStack.getInstance().finishClasses(
                                    PasswordForgetWayActivity.class, PasswordForgetEmailActivity.class, PasswordForgetPhoneActivity.class, RegisterGetOtpWayActivity.class, PasswordResetActivity.class);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).setCanceledOnTouchOutside(false);
        }
    }
}
