/*
 * Shows a wallet settings screen whose rows depend on an integer "version" taken from the launch
 * intent (1 or 2), and sends each row tap to another screen, a web page or a dialog. The
 * fingerprint switch does not save anything by itself: toggling it opens a password screen for a
 * result, and onActivityResult either asks the view model to register or clear the fingerprint
 * token or flips the switch back. View-model LiveData drive the rest: a failed fingerprint save
 * reverts the switch, and a successful clear of all payment methods, started from the relink
 * dialog, opens bank binding. Every handler reads the version and bindCard fields that are set
 * once during onCreate.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TokenSignUtil;
import com.belvelio.sasa.common.view.SlideSwitchView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.business.password.ForgotPasswordActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.business.secure.WalletSecureInputActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletLockActivity;
import com.belvelio.sasa.wallet.business.wallet.subscription.SubscriptionManagementActivity;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;

public class PaymentManagementActivity extends WalletBaseActivity<PaymentManagementViewModel> {
    private SlideSwitchView touchIdSwitch;
    /**
     * Defaults to 1 and is overwritten from the "version" extra, which also defaults to 1; a value
     * other than 1 or 2 reveals neither group of version rows and makes the fingerprint switch
     * launch no password check.
     */
    private int version = 1;
    /**
     * Holds the relink dialog once its OK button is tapped, so onBindCardRequired can dismiss it;
     * stays null until then.
     */
    private ConfirmDialog dialog;
    private View touchLayout;
    /**
     * Card passed in by launchWithCard, or null when the screen is started with launch; only the
     * locate-us row reads it.
     */
    private WalletBindCard bindCard;

    /**
     * Starts the screen with a version only, so bindCard stays null.
     */
    public static void launch(Activity activity, int version) {
        activity.startActivity(new Intent(activity, PaymentManagementActivity.class).putExtra("version", version));
    }

    /**
     * Also passes a serializable card, which the locate-us row needs to build its URL.
     */
    public static void launchWithCard(Activity activity, int version, WalletBindCard walletBindCard) {
        activity.startActivity(new Intent(activity, PaymentManagementActivity.class)
                .putExtra("version", version)
                .putExtra("walletBindCard", walletBindCard));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_management);
        // checkAutoLock performs all setup: it reads the extras, wires the click listeners, sets
        // row visibility and prepares the switch; it must follow setContentView because it looks
        // views up by id.
        checkAutoLock();
    }

    private void checkAutoLock() {
        version = getIntent().getIntExtra("version", 1);
        bindCard = (WalletBindCard) getIntent().getSerializableExtra("walletBindCard");
        setTitleText(StringUtils2.getString(R.string.wallet_pm));
        touchIdSwitch = findViewById(R.id.sv_touch_id);
        touchLayout = findViewById(R.id.ll_touch);

        findViewById(R.id.tv_transaction).setOnClickListener(this);
        findViewById(R.id.tv_lock).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_forgot).setOnClickListener(this);
        findViewById(R.id.tv_sub).setOnClickListener(this);
        findViewById(R.id.tv_security).setOnClickListener(this);
        findViewById(R.id.ll_kyc).setOnClickListener(this);
        findViewById(R.id.ll_statement).setOnClickListener(this);
        findViewById(R.id.ll_request).setOnClickListener(this);
        findViewById(R.id.ll_next_of_kin).setOnClickListener(this);
        findViewById(R.id.ll_limit).setOnClickListener(this);
        findViewById(R.id.ll_locate_us).setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);
        findViewById(R.id.tv_reset_pin).setOnClickListener(this);
        findViewById(R.id.ll_default_payment_settings).setOnClickListener(this);

        LinearLayout lly_customer_service = findViewById(R.id.lly_customer_service);
        lly_customer_service.setOnClickListener(this);
        // The customer-service row is shown only while the AppConfig.enableFriendRequest flag is
        // set.
        if (AppConfig.enableFriendRequest) {
            lly_customer_service.setVisibility(View.VISIBLE);
        } else {
            lly_customer_service.setVisibility(View.GONE);
        }

        // Only the rows named in the matching branch are made visible; the others keep the
        // visibility set in the layout, and ll_limit appears in both versions.
        if (version == 1) {
            findViewById(R.id.ll_transaction).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_request).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_next_of_kin).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_locate_us).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_limit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_help).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_reset_pin).setVisibility(View.VISIBLE);
        } else if (version == 2) {
            findViewById(R.id.ll_reset).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_forgot).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_secret).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_kyc).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_limit).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_statement).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_default_payment_settings).setVisibility(View.VISIBLE);
        }

        touchIdSwitch.setOnCheckedChangeWidgetListener(this::onTouchIdToggled);

        // A checkFingerprint result above -1 counts as fingerprint support; the switch row is then
        // shown only for version 2, checked when WalletSp already holds a finger token. Without
        // support the row is hidden, while version 1 with support leaves it as the layout has it.
        if (DeviceUtils.checkFingerprint(this, false) > -1) {
            if (version == 2) {
                touchLayout.setVisibility(View.VISIBLE);
                touchIdSwitch.setChecked(WalletSp.getInstance().hasFingerToken());
            }
        } else {
            touchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the switch on needs checkFingerprint(this, true) to return 1 and then asks for the
     * password with request code 10; turning it off asks with code 11. Version 1 uses
     * PasswordActivity type 6 and version 2 uses the pay-password screen, so the result always
     * comes back through onActivityResult.
     */
    private void onTouchIdToggled(CompoundButton view, boolean checked) {
        if (checked) {
            if (DeviceUtils.checkFingerprint(this, true) == 1) {
                if (version == 1) {
                    PasswordActivity.startForResultWithType(this, 6, 10);
                } else if (version == 2) {
                    PaymentNavigator.startPayPasswordForResult(this, 2, 2, 10);
                }
            } else {
                // Without fingerprint support the switch is set back to off 200 ms later on the
                // view's message queue, not inside this callback.
                touchIdSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchIdSwitch.setChecked(false);
                    }
                }, 200);
            }
        } else {
            if (version == 1) {
                PasswordActivity.startForResultWithType(this, 6, 11);
            } else if (version == 2) {
                PaymentNavigator.startPayPasswordForResult(this, 2, 2, 11);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10 and 11 come from the switch: if the password step does not return RESULT_OK,
        // the switch is flipped back so it again shows the stored state. On success, code 10 sends
        // the returned "pwd" to be saved with a new fingerprint token, and code 11 clears the
        // local token without a network call.
        if (requestCode == 10 || requestCode == 11) {
            if (resultCode != RESULT_OK) {
                touchIdSwitch.setChecked(!touchIdSwitch.isChecked());
            } else {
                if (requestCode == 10) {
                    // On RESULT_OK the password screen is expected to return an intent carrying
                    // "pwd".
                    String pwd = data.getStringExtra("pwd");
                    viewModel.updateFingerprint(pwd, version);
                } else {
                    viewModel.clearPaymentPassword();
                }
            }
        } else if (requestCode == 20) {
            // Code 20 comes from the security row after the password is confirmed. Version 1 reads
            // the secure phone from WalletSp and other versions read it from PaySharedPrefs; with
            // both code and number present it opens phone editing, otherwise mobile setup, and
            // this screen then closes.
            if (resultCode == RESULT_OK) {
                String securePhoneCode;
                String securePhoneNumber;
                if (version == 1) {
                    securePhoneCode = WalletSp.getInstance().getSecurePhoneCode();
                    securePhoneNumber = WalletSp.getInstance().getSecurePhoneNumber();
                } else {
                    securePhoneCode = PaySharedPrefs.getInstance().getSecurePhoneCode();
                    securePhoneNumber = PaySharedPrefs.getInstance().getSecurePhoneNumber();
                }

                if (!TextUtils.isEmpty(securePhoneCode) && !TextUtils.isEmpty(securePhoneNumber)) {
                    WalletSecureInputActivity.startSetPhone(this, securePhoneNumber, securePhoneCode, version);
                } else {
                    WalletSecureInputActivity.startSetMobile(this, version);
                }
                finish();
            }
        }
        //重新设置密码回调
        else if (requestCode == 31) {
            // Code 31 comes from the version-2 reset row: the verified password goes to
            // toPasswordLinkPwd and this screen closes.
            if (resultCode == RESULT_OK) {
                String pwd = data.getStringExtra("pwd");
                PaymentNavigator.toPasswordLinkPwd(pwd, version);
                finish();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFingerprintResult().observe(this, this::onTouchIdResult);
        viewModel.getSizeLiveData().observe(this, this::onBindCardRequired);
    }

    /**
     * A value of 0 means the server refused the fingerprint change, so the switch is flipped back;
     * a value of 1 leaves it where the user put it.
     */
    private void onTouchIdResult(Integer integer) {
        if (integer == 0) {
            touchIdSwitch.setChecked(!touchIdSwitch.isChecked());
        }
    }

    /**
     * The posted value is ignored: any emission, which onClearAllResponse sends only after a
     * successful clear, dismisses the stored dialog if there is one and opens bank binding in
     * forget mode.
     */
    private void onBindCardRequired(Integer result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        V2BindSelectBankTypeActivity.startForget(this, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_transaction) {
            // The transaction row opens its web page with both the uid/RSA-token and the uid/token
            // cookie options enabled.
            WalletWebActivity.start(context, WebParamsBuilder.getInstance()
                    .setTitle("")
                    .setLoadUrl(AppConfig.groupIconUrl)
                    .setSupportUidAndRSATokenCookie(true)
                    .setSupportUidAndTokenCookie(true));
        } else if (id == R.id.tv_lock) {
            openActivity(WalletLockActivity.class);
        } else if (id == R.id.tv_reset) {
            // Version 1 opens PasswordActivity type 4 directly with no result; other versions
            // first verify the pay password with code 31 and continue in onActivityResult.
            if (version == 1) {
                PasswordActivity.startWithType(this, 4);
            } else {
                PaymentNavigator.startPayPasswordForResult(this, 2, 2, 31);
            }
        } else if (id == R.id.tv_reset_pin) {
            CardResetPinActivity.start(this);
        } else if (id == R.id.tv_forgot) {
            if (version == 1) {
                openActivity(ForgotPasswordActivity.class);
            } else {
                // For version 2, the forgot flow needs a stored secure phone code and number; if
                // either is empty the relink dialog is shown instead.
                String securePhoneCode = PaySharedPrefs.getInstance().getSecurePhoneCode();
                String securePhoneNumber = PaySharedPrefs.getInstance().getSecurePhoneNumber();
                if (TextUtils.isEmpty(securePhoneCode) || TextUtils.isEmpty(securePhoneNumber)) {
                    showRelinkDialog();
                } else {
                    WalletSecureInputActivity.startForgotPassword(this, securePhoneNumber, securePhoneCode, version);
                }
            }
        } else if (id == R.id.tv_sub) {
            openActivity(SubscriptionManagementActivity.class);
        } else if (id == R.id.tv_security) {
            if (version == 1) {
                PasswordActivity.startForResultWithType(this, 6, 20);
            } else {
                PaymentNavigator.startPayPasswordForResult(this, 2, 2, 20);
            }
        } else if (id == R.id.ll_kyc) {
            // The KYC and statement URLs both end with a token built by buildH5Token from the
            // PaySharedPrefs token.
            WalletWebActivity.start(this, WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.pay_txt_manage_personal_details))
                    .setLoadUrl(AppConfig.qrCodeUrl + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getToken())));
        } else if (id == R.id.ll_statement) {
            WebParamsBuilder builder = new WebParamsBuilder();
            builder.setLoadUrl(AppConfig.updateUrl + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getToken()));
            builder.setTitle(StringUtils2.getString(R.string.pay_label_wallet_statement));
            WalletWebActivity.start(this, builder);

        } else if (id == R.id.ll_request) {
            // The requested-statement URL ends with the user id from UserCookies.
            WalletWebActivity.start(context, WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.pay_txt_request_wallet_statement))
                    .setLoadUrl(AppConfig.ecocashStatementUrl + UserCookies.getUserInfo().getUserId()));
        } else if (id == R.id.ll_next_of_kin) {
            NextOfKinActivity.start(this);
        } else if (id == R.id.ll_limit) {
            if (version == 1) {
                WalletWebActivity.start(context, WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.pay_txt_limits))
                        .setLoadUrl(AppConfig.shareBaseUrl)
                        .setSupportUidAndRSATokenCookie(true));
            } else {
                PaymentNavigator.toLimitDetail();
            }
        } else if (id == R.id.ll_locate_us) {
            // The URL ends with the card's open payment id, so this row relies on the card passed
            // by launchWithCard.
            WalletWebActivity.start(context, WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.pay_txt_locate_us))
                    .setLoadUrl(AppConfig.webViewBaseUrl + bindCard.getOpenPaymentId())
                    .setSupportUidAndRSATokenCookie(true));
        } else if (id == R.id.ll_help) {
            WalletWebActivity.start(context, WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.pay_txt_help))
                    .setLoadUrl(AppConfig.emojiUrl)
                    .setSupportUidAndRSATokenCookie(true));
        } else if (id == R.id.lly_customer_service) {

            // The customer-service URL is read from PrefsStore under the "CustomerService" key,
            // with "?type=2" added.
            InnerWebViewActivity.launch(context,
                    WebParamsBuilder.getInstance()
                            .setSupportUidAndTokenCookie(true)
                            .setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                            .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=2"));
        } else if (id == R.id.ll_default_payment_settings) {
            openActivity(DefaultPaymentSettingsActivity.class);
        }


    }


    /**
     * OK stores the dialog in the field and asks the view model to clear all payment methods,
     * which on success leads to onBindCardRequired; Cancel only dismisses.
     */
    private void showRelinkDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.me_txt_notification));
        confirmDialog.setContent(StringUtils2.getString(R.string.wallet_tip_relink_tip));
        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                PaymentManagementActivity.this.dialog = dialog;
                viewModel.clearAllPaymentMethods();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }
}
