/*
 * One activity drives several 4-digit payment-password flows chosen by the integer "Type" extra.
 * Types 1 and 3 bind a card, 2 unbinds one, 4, 6 and 7 verify a password, and 5 changes it. The
 * static starters put the extras, and onCreate reads them before checkAutoLock builds the title,
 * the tip and the keypad. Entering four digits calls the view-model method for the current type.
 * The results come back through three LiveData streams: an outcome code for bind, unbind and
 * change, an error code for verification, and an init-PIN response for type 7. A successful type 4
 * check restarts this activity as type 5 with the verified password.
 */
package com.belvelio.sasa.wallet.business.password;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.PasswordSoftInputView;
import com.belvelio.sasa.common.view.PasswordView;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;

import java.util.List;

/**
 * 设置/修改/验证支付密码
 */
public class PasswordActivity extends WalletBaseActivity<PasswordViewModel> {
    /**
     * Defaults to 1 (create and bind) when the "Type" extra is missing.
     */
    private int type;
    private PasswordSoftInputView softInput;
    private PasswordView passwordView;
    /**
     * newPwd always holds the last four entered digits. oldPwd comes from the extra for type 5, or
     * is overwritten with the entered digits by the verify types.
     */
    private String newPwd, oldPwd, phone, bindId, pin, verifyCode, certification, countryCode, mobile;
    private int bankCardType, openPaymentId;
    private TextView incorrectTipText;
    /**
     * Read only for type 1; a non-empty cardToken switches binding from bindCard to
     * bindMastercard.
     */
    private String orderNumber, requestSign, cardToken;

    public static final void startWithType(Activity context, int type) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("Type", type);
        context.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK with a "pwd" extra on success, or RESULT_CANCELED from back or the
     * title's left text.
     */
    public static final void startForResultWithType(Activity context, int type, int code) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("Type", type);
        context.startActivityForResult(intent, code);
    }

    public static final void startVerify(Activity context, String countryCode, String phone, String verify, String pin, int type, String certification, int bankCardType) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("Type", type);
        intent.putExtra("phone", phone);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("verify", verify);
        intent.putExtra("certification", certification);
        intent.putExtra("pin", pin);
        intent.putExtra("bankCardType", bankCardType);
        context.startActivity(intent);

    }

    /**
     * Starts type 2 (unbind). The extra key is spelled "bingId" here and is read back with the
     * same key in onCreate; the request code is 10.
     */
    public static void startBind(Activity context, String phone, String bingId) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("Type", 2);
        intent.putExtra("bingId", bingId);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, 10);
    }

    /**
     * Type 5 uses oldPwd as the current password in changePassword.
     */
    public static final void startChangePwd(Activity context, String oldPwd) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("Type", 5);
        intent.putExtra("oldPwd", oldPwd);
        context.startActivity(intent);
    }

    /**
     * Type 7 verifies the password and then calls initPin with the new digits, this openPaymentId
     * and mobile.
     */
    public static final void startMobileVerify(Activity activity, String mobile, int openPaymentId) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.putExtra("Type", 7);
        intent.putExtra("mobile", mobile);
        intent.putExtra("openPaymentId", openPaymentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base onCreate already sees it as false.
        lockEnabled = false;
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("Type", 1);
        phone = getIntent().getStringExtra("phone");
        bindId = getIntent().getStringExtra("bingId");
        pin = getIntent().getStringExtra("pin");
        verifyCode = getIntent().getStringExtra("verify");
        countryCode = getIntent().getStringExtra("countryCode");
        oldPwd = getIntent().getStringExtra("oldPwd");
        mobile = getIntent().getStringExtra("mobile");
        certification = getIntent().getStringExtra("certification");
        bankCardType = getIntent().getIntExtra("bankCardType", 1);
        openPaymentId = getIntent().getIntExtra("openPaymentId", 1);
        // Reset to 0 on every create; only an outcome code of 4 in handlePayResult sets it to 1.
        AppConfig.passwordStatus = 0;
        if (type == 1) {
            requestSign = getIntent().getStringExtra("sR");
            orderNumber = getIntent().getStringExtra("orderNumber");
            cardToken = getIntent().getStringExtra("cardToken");
        }
        // Only types 0 and 1 run onBeforeContentView, and they run it before the layout is set.
        if (type < 2) {
            onBeforeContentView();
        }
        setContentView(R.layout.activity_password);
        checkAutoLock();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSizeLiveData().observe(this, size -> handlePayResult(size));
        viewModel.getErrorCode().observe(this, errorCode -> handleVerifyResult(errorCode));
        viewModel.getInitPinResult().observe(this, resetPinResult -> handleResetResult(resetPinResult));
    }

    /**
     * Outcome 1 opens the bind-done screen, 2 shows the unlink toast, and 3 shows the success
     * toast. Outcome 4 returns RESULT_OK with pwd set to oldPwd. Any other value leaves the
     * activity open.
     */
    private void handlePayResult(Integer size) {
        if (size == 1) {
            BindEcoCashDoneActivity.start(this);
            finish();
        } else if (size == 2) {
            ToastUtil.showCustomToastRes(R.string.wallet_tip_unlink_sus);
            finish();
        } else if (size == 3) {
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        } else if (size == 4) {
            Intent data = new Intent();
            data.putExtra("pwd", oldPwd);
            AppConfig.passwordStatus = 1;
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * On 0, type 4 relaunches as type 5, passing oldPwd, which holds the digits just verified.
     * Type 7 then calls initPin, and every other type returns RESULT_OK. A non-zero code shows the
     * incorrect tip only for types 2, 3, 4, 6 and 7 and only when the code is 1; otherwise nothing
     * happens.
     */
    private void handleVerifyResult(Integer errorCode) {
        if (errorCode == 0) {
            if (type == 4) {
                startChangePwd(this, oldPwd);
                finish();
            } else if (type == 7) {
                viewModel.initPin(newPwd, openPaymentId, mobile);
            } else {
                Intent data = new Intent();
                data.putExtra("pwd", oldPwd);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            if ((type == 7) || (4 == type) || (type == 6) || (type == 2) || (type == 3)) {
                if (errorCode == 1) {
                    String str1 = StringUtils2.getString(R.string.wallet_tip_incorrect_pwd_new) + " ";
                    String str2 = StringUtils2.getString(R.string.wallet_tip_incorrect_pwd1);
                    // start includes the trailing space of str1, and end is the length of str2, so
                    // the span covers exactly str2. If str1 with its space is 12 characters and
                    // str2 is 8, the colour and underline cover [12, 20).
                    int start = str1.length();
                    int end = str2.length();
                    SpannableString spannableString = new SpannableString(str1 + str2);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#15af9f"));
                    spannableString.setSpan(span, start, start + end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new UnderlineSpan(), start, start + end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    incorrectTipText.setText(spannableString);
                    incorrectTipText.setVisibility(View.VISIBLE);
                    // Clears the dots, the keypad buffer and the cell styling so the user can
                    // enter a fresh four digits.
                    passwordView.reset();
                    softInput.clearPassword();
                    passwordView.resetCellStyle();
                }
            }
        }
    }

    private void handleResetResult(BaseResp resetPinResult) {
        // 200 means success. On failure the server message is appended to the failure text, and
        // the activity finishes either way.
        if (resetPinResult.getCode() != 200) {
            ResetPinresultActivity.start(this, false, StringUtils2.getString(R.string.text_reset_failed) + resetPinResult.getMsg());
        } else {
            ResetPinresultActivity.start(this, true, StringUtils2.getString(R.string.txt_reset_successfully));
        }
        finish();
    }

    /**
     * Builds the whole input UI and the keypad listener, so it must run after setContentView.
     */
    private void checkAutoLock() {
        TextView statusTitle = findViewById(R.id.tv_status_title);
        TextView statusTip = findViewById(R.id.tv_status_tip);
        incorrectTipText = findViewById(R.id.tv_incorrect_tip);

        titleBar2 = (TitleBar) findViewById(R.id.titleBar);
        titleBar2.setLeftText("").setOnClickListener(this);

        titleBar2.setTitleText(StringUtils2.getString(getTitleTips()[0]));

        // Types below 4 hide the title's back view, but onBackPressed still cancels.
        if (type < 4) {
            titleBar2.hideLeftView();
            statusTitle.setVisibility(View.GONE);
        }
        passwordView = findViewById(R.id.pwd_view);
        softInput = findViewById(R.id.pwd_input);

        statusTip.setText(StringUtils2.getString(getTitleTips()[1]));
        // The eye toggle is enabled only when creating (1) or resetting (5) a password.
        passwordView.getBuilder().setEyeEnabled(type == 1 || type == 5).rebuild();
        // With a length of 4, onPasswordComplete fires once four digits are entered.
        softInput.setPasswordLength(4).setActionMode(false).setOnPasswordChangeListener(new PasswordSoftInputView.OnPasswordInputListener() {
            @Override
            public void onPasswordChanged(List<String> psdList) {
                passwordView.setPassWordKeys(psdList);
                // Any edit hides a previous incorrect-password tip.
                incorrectTipText.setVisibility(View.GONE);
            }

            @Override
            public void onPasswordComplete(List<String> passwords) {


                newPwd = softInput.joinPassword(passwords);
                switch (type) {
                    case 1:
                    case 3:
                        //绑定
                        if (TextUtils.isEmpty(cardToken)) {
                            viewModel.bindCard(phone, countryCode, verifyCode, pin, newPwd, bankCardType);
                        } else {
                            viewModel.bindMastercard(orderNumber, cardToken, requestSign, newPwd);
                        }
                        break;
                    // Types 4 and 6 fall through into 7. Storing the digits in oldPwd lets
                    // handleVerifyResult pass them on after a successful check.
                    case 4:
                    case 6://验密码

                    case 7: {
                        oldPwd = newPwd;
                        viewModel.verifyPassword(newPwd);
                    }
                    break;
                    case 5://重新设置
                        viewModel.changePassword(oldPwd, newPwd);
                        break;
                    case 2:
                        //解绑
                        viewModel.unbindCard(phone, bindId, newPwd);
                        break;
                }
            }

        });

        // A tap on the tip reaches onClick, which opens the clear-payment-methods dialog.
        incorrectTipText.setOnClickListener(this::onClick);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.titleLeftTv == clickedViewId) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (R.id.tv_incorrect_tip == clickedViewId) {
            DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.me_txt_notification),
                    StringUtils2.getString(R.string.wallet_text_incorrect_tip),
                    StringUtils2.getString(R.string.common_ctrl_confirm), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            // Only OK clears the payment methods; cancel does nothing.
                            viewModel.clearAllPaymentMethods();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * 0-页面title  1-提示文字
     */
    private int[] getTitleTips() {
        // Unknown types keep common_space for both entries. Index 0 is the title and index 1 is
        // the tip, and types 3 and 6 share the same pair.
        int[] tips = new int[]{R.string.common_space, R.string.common_space};
        switch (type) {
            case 1:
                tips[0] = R.string.wallet_password_create_payment;
                tips[1] = R.string.wallet_password_create_payment_tip;
                break;
            case 2:
                tips[0] = R.string.wallet_password_verify_payment;
                tips[1] = R.string.wallet_password_unbind_verify_payment_tip;
                break;
            case 4:
                tips[0] = R.string.wallet_password_change;
                tips[1] = R.string.wallet_password_change_verify_tip;
                break;
            case 5:
                tips[0] = R.string.wallet_password_reset;
                tips[1] = R.string.wallet_password_reset_tip;
                break;
            case 3:
            case 6:
                tips[0] = R.string.wallet_password_verify_payment;
                tips[1] = R.string.wallet_password_change_verify_tip;
                break;
            case 7:
                tips[0] = R.string.wallet_password_verify_payment;
                tips[1] = R.string.wallet_pin_change_verify_tip;
                break;
            default:
                break;
        }
        return tips;
    }
}
