/*
 * Shows the stored phone number and takes a four-digit PIN on a custom keypad, echoing each key
 * into a masked password display. Phone, code and forget flag come from intent extras. When the
 * fourth digit is entered, the listener closes the screen without passing the digits anywhere.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.os.Bundle;
import android.widget.TextView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.PasswordSoftInputView;
import com.belvelio.sasa.common.view.PasswordView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

import java.util.List;

@Deprecated
public class BindEcoCashPinActivity extends WalletBaseActivity<BindEcoCashViewModel> {

    private TextView phoneText;
    private PasswordView passwordView;
    private PasswordSoftInputView passwordInput;
    private String phone;
    private String verify;

    private boolean isForget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ecocash_pin);
        checkAutoLock();
    }


    /**
     * Does all the screen setup: reads the extras, sets the title, and wires the keypad to the
     * display.
     */
    private void checkAutoLock() {
        phone = getIntent().getStringExtra("phone");
        verify = getIntent().getStringExtra("verify");
        isForget = getIntent().getBooleanExtra("isForget", false);

        setTitleText(StringUtils2.getString(R.string.wallet_bind_verify_pin));

        titleBar.init();

        passwordView = findViewById(R.id.pwd_view);
        passwordInput = findViewById(R.id.pwd_input);
        phoneText = findViewById(R.id.tv_phone_num);

        TextView tvAdd = findViewById(R.id.ecocash_unbind);
        tvAdd.setText(StringUtils2.getString(R.string.wallet_bind_add));

        // The phone comes from the "phone" extra and is shown in the format StringUtils2 applies.
        phoneText.setText(StringUtils2.formatPhone(phone));

        // Plain text is off, so the display shows masked keys rather than the digits.
        passwordView.getBuilder().setPlainText(false).apply();

        // The keypad stops accepting input after four digits; every change passes the full key
        // list to the display.
        passwordInput.setPasswordLength(4)
                .setActionMode(false)
                .setOnPasswordChangeListener(new PasswordSoftInputView.OnPasswordInputListener() {
                    @Override
                    public void onPasswordChanged(List<String> pwd) {
                        passwordView.setPassWordKeys(pwd);
                    }

                    @Override
                    public void onPasswordComplete(List<String> pwd) {
                        finish();
                    }
                });
    }


}
