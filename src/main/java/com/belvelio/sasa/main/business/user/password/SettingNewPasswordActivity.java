/*
 * Sets a password for a phone after it has been verified. The phone string and a referral flag
 * arrive as the "sms" and "mark" extras. Confirm sends the trimmed password to the view model. On
 * success it shows a toast, finishes the verify screen kept in VerifyPhoneNumberActivity.instance,
 * opens the referral screen when the flag is set, and then closes itself.
 */
package com.belvelio.sasa.main.business.user.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ClickUtils;
import com.belvelio.sasa.common.util.StringUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 设置新密码
 **/
public class SettingNewPasswordActivity extends AbsLifecycleActivity<RegisterViewModel> {

    private PasswordEditView passwordInput;
    private TextView confirmButton;
    private String phone;
    private boolean needReferral;

    /**
     * The keys "sms" and "mark" must match what initViews reads back.
     */
    public static void start(Context context, String phone, boolean needReferral) {
        Intent starter = new Intent(context, SettingNewPasswordActivity.class);
        starter.putExtra("sms", phone);
        starter.putExtra("mark", needReferral);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new_password);
        initViews();
        bindInputs();
    }


    private void initViews() {
        setTitleText(StringUtil.getString(R.string.chat_txt_title_set_password));
        phone = getIntent().getStringExtra("sms");
        // Defaults to false when the extra is missing, so no referral screen follows.
        needReferral = getIntent().getBooleanExtra("mark", false);
        passwordInput = findViewById(R.id.passwordEt);
        confirmButton = findViewById(R.id.confirmTv);
    }

    private void bindInputs() {
        // The confirm button follows only the password field's inner EditText.
        UserLayoutUtil.bindButtonEnabled(confirmButton, new EditText[]{passwordInput.passwordEdit});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A click that ClickUtils marks as too fast is dropped before any request is sent.
        if (ClickUtils.isFastClick(v))
            return;
        if (v.getId() == R.id.confirmTv) {
            viewModel.setNewPassword(this, phone, passwordInput.getText().trim());
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSetPasswordResult().observe(this, this::onSettingSuccess);
    }


    private void onSettingSuccess(Integer code) {
        ToastUtil.show(StringUtil.getString(R.string.chat_txt_setting_password));
        //用户验证成功，然后设置密码成功，清掉上个页面
        VerifyPhoneNumberActivity.instance.finish();
        VerifyPhoneNumberActivity.instance = null;
        //然后输入邀请码
        if (needReferral) launchActivity(ReferralCodeActivity.class);
        //结束自己
        finish();
    }
}
