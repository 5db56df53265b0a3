/*
 * First screen of an email-based password reset: it checks the entered address and forwards it in
 * a RegOrLoginBean to GetVerificationCodeActivity. When started with tagging 1 and the saved user
 * has an email, that address is filled in and locked. The text watcher keeps the verify button
 * enabled only while the field is not empty, and the click handler then checks the address format.
 */
package com.belvelio.sasa.main.business.user.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeModel;

public class PasswordForgetEmailActivity extends AbsLifecycleActivity<GetVerificationCodeModel> {

    private TextView verifyButton;
    private EditText emailInput;

    public static void start(Context context, int tagging) {
        context.startActivity(new Intent(context, PasswordForgetEmailActivity.class).putExtra("TAGGING", tagging));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_password_forget_email);

        verifyButton = findViewById(R.id.tv_verify);
        emailInput = findViewById(R.id.et_email);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        tvTitle.setText(StringUtils2.getString(R.string.text_reset_via_email));
        tvTitleDs.setText(StringUtils2.getString(R.string.text_reset_via_email_ds));

        // tagging defaults to 0 when absent, so the prefill happens only for an explicit 1
        // together with a non-empty saved email.
        int tagging = getIntent().getIntExtra("TAGGING", 0);
        if (tagging == 1 && StringUtils2.isNotEmpty(UserCookies.getUserInfo().getEmail())) {
            emailInput.setText(UserCookies.getUserInfo().getEmail());
            emailInput.setEnabled(false);
            // The button is enabled directly because the watcher is attached only afterwards and
            // never sees this prefill.
            verifyButton.setEnabled(true);
        }

        emailInput.addTextChangedListener(emailWatcher);
    }

    public void onForgetVerifyEmailClick(View view) {
        if (view.getId() == R.id.tv_verify) {
            String email = emailInput.getText().toString();
            // Input that is not empty but malformed gets a toast and no navigation, since the
            // watcher only checks length.
            if (!StringUtils2.isEmail(email)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_no_email_address));
                return;
            }

            RegOrLoginBean regOrLoginBean = new RegOrLoginBean();
            // The email route sends wayType 3 with deliveryMethod 2, while the phone screen sends
            // its own wayType with 0 or 1.
            regOrLoginBean.wayType = 3;
            regOrLoginBean.deliveryMethod = 2;
            regOrLoginBean.email = emailInput.getText().toString();

            GetVerificationCodeActivity.start(this, regOrLoginBean);
        }
    }

    private final TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any character, even a space, enables the button; the format is checked only on
            // click.
            verifyButton.setEnabled(editable.length() > 0);
        }
    };
}
