/*
 * Asks for a four-digit PIN, has the server check it, and then routes on the fromType extra. A
 * fromType of 1 opens the fingerprint screen, 2 opens the pattern screen, and 3 or 4 returns
 * RESULT_OK at once. The result of a follow-up screen is copied as this screen's result, so the
 * caller sees one outcome for the PIN and any second step. With app_lock set, routing starts from
 * onCreate without waiting for a PIN. A wrong PIN shows a tappable tip that leads to
 * ForgotPasswordActivity.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.PasswordSoftInputView;
import com.belvelio.sasa.common.view.PasswordView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.business.password.ForgotPasswordActivity;

import java.util.List;

public class WalletLockVerifyActivity extends WalletBaseActivity<WalletLockViewModel> {
    private PasswordSoftInputView softInput;
    private PasswordView passwordView;
    private TextView incorrectTip;
    /*验证类型*/
    private int fromType;
    private boolean appLock;

    /**
     * Uses fromType as the request code too, so callers such as WalletLockActivity can tell the
     * verified kind from requestCode.
     */
    public static final void start(Activity activity, int fromType, boolean appLock){
        activity.startActivityForResult(new Intent(activity, WalletLockVerifyActivity.class)
                .putExtra("fromType", fromType)
                .putExtra("app_lock", appLock), fromType);
    }

    /**
     * Puts no app_lock extra, so the screen reads false and works on the wallet lock.
     */
    public static final void start(Fragment fragment, int fromType){
        fragment.startActivityForResult(new Intent(fragment.getActivity(), WalletLockVerifyActivity.class)
                .putExtra("fromType", fromType), fromType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lockEnabled = false;
        super.onCreate(savedInstanceState);
        initLockState();
        setContentView(R.layout.activity_wallet_lock_verify);
        // Defaults to 1, the fingerprint route, when the extra is absent.
        fromType = getIntent().getIntExtra("fromType", 1);
        appLock = getIntent().getBooleanExtra("app_lock", false);
        viewModel.setAppLock(appLock);
        if(appLock) {
            //直接调指纹或手势解锁验证
            routeByFromType();
        }
        checkAutoLock();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Replies to verifyPassword arrive here, on the main thread, tied to this activity's
        // lifecycle.
        viewModel.getVerifyResult().observe(this, this::onVerifyResult);
    }

    private void onVerifyResult(Integer code) {
        // The view model posts 0 only for a successful response; any other value is treated as a
        // wrong PIN.
        if(code == 0) {
            routeByFromType();
        }else {
            String text = StringUtils2.getString(R.string.wallet_tip_incorrect_pwd) + " ";
            String textLink = StringUtils2.getString(R.string.wallet_tip_incorrect_pwd1);
            // The link starts after the trailing space; for example, a 10-character first string
            // gives start 11 and end 11 plus the link length.
            int start = text.length();
            int end = start + textLink.length();
            SpannableString sp = new SpannableString(text + textLink);
            ForegroundColorSpan greenColorSpan = new ForegroundColorSpan(Color.parseColor("#15af9f"));
            sp.setSpan(greenColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            sp.setSpan(underlineSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            incorrectTip.setText(sp);
            incorrectTip.setVisibility(View.VISIBLE);
            // Clears both the dots and the typed digits, so the next four digits form a fresh
            // attempt.
            passwordView.reset();
            softInput.clearPassword();
            passwordView.resetCellStyle();
        }
    }

    private void checkAutoLock() {
        softInput = findViewById(R.id.pwd_input);
        passwordView = findViewById(R.id.pwd_view);
        // The fourth digit triggers onPasswordComplete, which joins the digits and sends them to
        // the view model.
        softInput.setPasswordLength(4)
                .setActionMode(true)
                .setOnPasswordChangeListener(new PasswordSoftInputView.OnPasswordInputListener() {
                    @Override
                    public void onPasswordChanged(List<String> pwdList) {
                        passwordView.setPassWordKeys(pwdList);
                        // Any keystroke hides the wrong-PIN tip.
                        incorrectTip.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPasswordComplete(List<String> pwdList) {
                        viewModel.verifyPassword(softInput.joinPassword(pwdList));
                    }
                });

        incorrectTip = findViewById(R.id.tv_incorrect_tip);
        incorrectTip.setOnClickListener(this::onForgotClick);
        findViewById(R.id.rl_close).setOnClickListener(this::onCloseClick);
    }

    private void onForgotClick(View v) {
        openActivity(ForgotPasswordActivity.class);
        // Finishing without setResult returns RESULT_CANCELED to the caller.
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void routeByFromType() {
        switch (fromType) {
            case 1://指纹
                // Both follow-up screens use request code 2; onActivityResult does not read the
                // code.
                startActivityForResult(new Intent(this, WalletFingerLockActivity.class).putExtra("app_lock", appLock), 2);
                break;
            case 2://手势
                startActivityForResult(new Intent(this, WalletPatternLockActivity.class).putExtra("app_lock", appLock), 2);
                break;
            case 3:
            case 4:
                // Kind 3 turns the lock off and kind 4 only needs the PIN, so a correct PIN alone
                // is enough.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*指纹，手势，数字密码验证结果*/
        setResult(resultCode);
        finish();
    }
}
