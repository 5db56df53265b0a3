/*
 * Runs the re-login screen for a user whose profile is already held in UserCookies. It offers a
 * stored-account password login, an OTP login by SMS or call, and several third-party sign-ins.
 * onCreate reads the intent extras and then initViews binds the views and routes every click to
 * onClick. From there, password input goes through submitLogin to viewModel.loginByPhone, OTP
 * choices go through goToVerifyCode to GetVerificationCodeActivity, and platform or exchange picks
 * end in viewModel.loginV4. observeViewModel receives the outcomes: a user whose authorise status
 * is outside 1–4 goes through onLoginSuccess, and tip strings open a dialog. A debounced handler
 * enables the confirm button about two seconds after the last password edit.
 */
package com.belvelio.sasa.main.business.user.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.exchange.sdk.auth.ExchangeClient;
import com.belvelio.sasa.common.base.ThirdLoginCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.dialog.DialogUtils;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetWayActivity;
import com.belvelio.sasa.main.business.user.register.RegisterWayActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

/*
 * 账号密码登录界面
 */
public class LoginVisitorActivity extends LoginBaseActivity<LoginViewModel> {


    TextView nicknameTv;
    CircleImageView avatarIv;
    TextView otpLoginWithPwdTv;
    RelativeLayout otpSmsLayout, otpCallLayout;
    TextView confirmTv;
    /**
     * The password view and the phone view are shown as alternatives. confirmTv is visible only
     * together with the password view.
     */
    View pwdLoginView;
    View phoneLoginView;

    private EditText pwdEdit;
    private TextView registerTv, forgetTv, switchLoginTypeTv;
    private ImageView fendanoAccountImg, facebookImg, googleImg, twitterImg, fendanoExchangeImg, titleLeftImg;
    private CheckBox pwdCheckBox;

    private Region selectedRegion;
    /**
     * Taken from the "type" extra. Value 1 fills in the stored avatar and nickname and opens the
     * password form, and goToVerifyCode also uses it as a phone-number fallback.
     */
    private int entryType = 0;
    private int appLockType;
    /**
     * Set when a third-party platform picks an account in onPlatformPicked, and carried into the
     * verification bean built by goToVerifyCode.
     */
    private PlatformBean platformBean;
    /**
     * Read from the PAY_DATA extra and handed to MainActivity on a successful login.
     */
    private PaySDKData payData;
    private boolean authorized;

    /**
     * The message code for the delayed input check that pwdWatcher schedules and uiHandler
     * handles.
     */
    private final int msgCheckInput = 1;
    private final int openIdRequestCode = 2000;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * activity. Pending messages are cleared in onDestroy so that none reach the views after the
     * activity is gone.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCheckInput:
                    // The confirm button needs more than one non-blank character. For example, "a"
                    // or "  a " trims to length 1 and stays disabled, while "ab" enables it.
                    if (pwdEdit.getText().toString().trim().length() > 1) {
                        confirmTv.setEnabled(true);
                        confirmTv.setTextAppearance(context, R.style.ConfirmStyle);
                    } else {
                        confirmTv.setEnabled(false);
                        confirmTv.setTextAppearance(context, R.style.BtnNotCommStyle);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Type 2 skips CLEAR_TOP and SINGLE_TOP, so a new instance is stacked on top. For any other
     * type, an existing instance is brought forward and the activities above it are cleared.
     * PAY_DATA is put as a Serializable, matching the cast in onCreate.
     */
    public static void start(Context context, int type, boolean pushLogout, PaySDKData paySDKData) {
        Intent intent = new Intent(context, LoginVisitorActivity.class);
        if (type != 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", type);
        intent.putExtra("pushLogout", pushLogout);
        intent.putExtra("PAY_DATA", paySDKData);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_user_login_visiter);

        // The extras must be read before initViews, because fillLocalUserInfo inside it depends on
        // entryType.
        entryType = getIntent().getIntExtra("type", 0);
        appLockType = getIntent().getIntExtra("app_lock_type", 0);
        payData = (PaySDKData) getIntent().getSerializableExtra("PAY_DATA");
        authorized = getIntent().getBooleanExtra("isAuthorized", false);

        initViews();
    }

    private void initViews() {
        avatarIv = (CircleImageView) findViewById(R.id.userLogoIv);
        nicknameTv = (TextView) findViewById(R.id.loginUserNameTv);
        pwdLoginView = findViewById(R.id.visiter_use_pwd);
        phoneLoginView = findViewById(R.id.visiter_use_phone);
        pwdEdit = findViewById(R.id.pwdEd);
        otpSmsLayout = findViewById(R.id.otp_sms_Rl);
        otpCallLayout = findViewById(R.id.otp_call_Rl);
        otpLoginWithPwdTv = findViewById(R.id.otp_login_with_p);
        switchLoginTypeTv = findViewById(R.id.switchLoginTypeTv);
        forgetTv = findViewById(R.id.ForgetTv_1);
        registerTv = findViewById(R.id.registerTv_1);
        confirmTv = findViewById(R.id.confirmTv);
        fendanoAccountImg = findViewById(R.id.fendanoAccountImg);
        facebookImg = findViewById(R.id.facebookImg);
        googleImg = findViewById(R.id.googleImg);
        twitterImg = findViewById(R.id.twitterImg);
        fendanoExchangeImg = findViewById(R.id.fendanoExchangeImg);
        pwdCheckBox = findViewById(R.id.cb_pwd_edit);
        titleLeftImg = findViewById(R.id.titleLeftTv);

        // Each of these clickable views is dispatched through this activity's onClick.
        fendanoAccountImg.setOnClickListener(this);
        facebookImg.setOnClickListener(this);
        googleImg.setOnClickListener(this);
        twitterImg.setOnClickListener(this);
        fendanoExchangeImg.setOnClickListener(this);
        otpSmsLayout.setOnClickListener(this);
        otpCallLayout.setOnClickListener(this);
        otpLoginWithPwdTv.setOnClickListener(this);
        switchLoginTypeTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        titleLeftImg.setOnClickListener(this);

        fillLocalUserInfo();
        pwdEdit.addTextChangedListener(pwdWatcher);
        pwdCheckBox.setOnCheckedChangeListener(pwdVisibilityListener);

        // Picking a platform turns on loading through the view model. Every other callback outcome
        // dismisses the loading dialog.
        setThirdLoginCallback(new ThirdLoginCallback() {

            @Override
            public void onSelected(int platformType) {
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(final PlatformBean platformBean) {
                DialogUtils.dismissLoading();
                LoginVisitorActivity.this.platformBean = platformBean;
                RegOrLoginBean registerBean = new RegOrLoginBean();
                registerBean.uid = platformBean.getAuthUserId();
                registerBean.loginType = "" + platformBean.getType();
                // The login type is the platform type as a decimal string, so platform type 2
                // gives "2". The assignment inside the argument leaves registerBean.loginType
                // unchanged and passes the same string.
                viewModel.loginV4(new LoginReqBean(registerBean, registerBean.loginType = "" + platformBean.getType()));
            }

            @Override
            public void onTextChanged(String errorMsg) {
                DialogUtils.dismissLoading();
            }

            @Override
            public void onReset() {
                DialogUtils.dismissLoading();
            }

        });
    }

    @Override
    public void onClick(View viewId) {
        // The base class sees each click before the branches below.
        super.onClick(viewId);
        if (viewId.getId() == R.id.otp_sms_Rl) {
            // Arguments are wayType 2 and deliveryMethod 0 for SMS or 1 for a call, plus
            // registerType 4, which marks the request as an OTP login.
            goToVerifyCode(2, 0, UserCookies.getUserInfo(), 4);
        } else if (viewId.getId() == R.id.otp_call_Rl) {
            goToVerifyCode(2, 1, UserCookies.getUserInfo(), 4);
        } else if (viewId.getId() == R.id.otp_login_with_p) {
            phoneLoginView.setVisibility(View.GONE);
            pwdLoginView.setVisibility(View.VISIBLE);
            confirmTv.setVisibility(View.VISIBLE);
        } else if (viewId.getId() == R.id.switchLoginTypeTv) {
            // OTP login is offered only when the stored user has a mobile number; otherwise a
            // toast explains why and the password form stays.
            if (TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.otp_login_is_no_mobile_phone_number));
            } else {
                phoneLoginView.setVisibility(View.VISIBLE);
                pwdLoginView.setVisibility(View.GONE);
                confirmTv.setVisibility(View.GONE);
            }
        } else if (viewId.getId() == R.id.confirmTv) {
            submitLogin();
        } else if (viewId.getId() == R.id.ForgetTv_1) {
            openActivity(PasswordForgetWayActivity.class);
        } else if (viewId.getId() == R.id.fendanoAccountImg) {
            LoginVisitorByPwdActivity.launchWithPhone(this, null, null);
        } else if (viewId.getId() == R.id.facebookImg) {
            // Facebook, Google and Twitter map to platform codes 2, 1 and 5 for loginByPlatform.
            loginByPlatform(2);
        } else if (viewId.getId() == R.id.googleImg) {
            loginByPlatform(1);
        } else if (viewId.getId() == R.id.twitterImg) {
            loginByPlatform(5);
        } else if (viewId.getId() == R.id.fendanoExchangeImg) {
            // The exchange client's callback hands its code, string and bundle to
            // onThirdPartyResult.
            new ExchangeClient(this).startAuth("client-fendano", (code, result, bundle) -> onThirdPartyResult(code, result, bundle));
        } else if (viewId.getId() == R.id.registerTv_1) {
            openActivity(RegisterWayActivity.class);
        } else if (viewId.getId() == R.id.titleLeftTv) {
            finish();
        }
    }

    /**
     * Only the code and bundle are used; the result string is ignored.
     */
    private void onThirdPartyResult(int requestCode, String resultStr, Bundle bundle) {
        handleOpenIdResult(requestCode, bundle);
    }

    /**
     * The account is chosen in the order mobile, then email, then OAuth uid. Mobile or email
     * forces login type "6", while an OAuth uid keeps the stored type. For example, a user with no
     * mobile but an email sends the email with "6". If none is present, the account is sent empty.
     * The password is sent untrimmed, even though the enable check trims it.
     */
    private void submitLogin() {
        String pwd = pwdEdit.getText().toString();
        UserCookies.getUserInfo();
        String account = "";//phone or email  or uid
        String loginType = UserCookies.getUserInfo().getLoginType();
        if (!TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
            account = UserCookies.getUserInfo().getMobile();
            loginType = "6";
        } else if (!TextUtils.isEmpty(UserCookies.getUserInfo().getEmail())) {
            account = UserCookies.getUserInfo().getEmail();
            loginType = "6";
        } else if (!TextUtils.isEmpty(UserCookies.getUserInfo().getOauthUid())) {
            account = UserCookies.getUserInfo().getOauthUid();
        }
        viewModel.loginByPhone(account, pwd, UserCookies.getUserInfo().getMobileCode(), loginType);

    }

    private void fillLocalUserInfo() {
        // Only entry type 1 changes the layout; other types keep the visibility set in the layout
        // file.
        if (entryType == 1) {
            ImageUtils.loadAvatar(avatarIv, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
            nicknameTv.setText(UserCookies.getUserInfo().getNickname());
            phoneLoginView.setVisibility(View.GONE);
            pwdLoginView.setVisibility(View.VISIBLE);
            confirmTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The phone number comes from the given user, else from the stored user when entryType is 1,
     * else it is left empty.
     */
    private void goToVerifyCode(int wayType, int deliveryMethod, UserInfo userInfo, int registerType) {
        RegOrLoginBean bean = new RegOrLoginBean();
        bean.phone = userInfo != null ? userInfo.getMobile() : entryType == 1 ? UserCookies.getUserInfo().getMobile() : "";
        bean.selectRegion = selectedRegion;
        bean.platformBean = platformBean;
        bean.wayType = wayType;
        bean.deliveryMethod = deliveryMethod;//0:sms 1:call
        // A missing country code is filled from the mobile code, which changes the UserInfo object
        // that was passed in.
        if (TextUtils.isEmpty(userInfo.getCountryCode()) && !TextUtils.isEmpty(userInfo.getMobileCode())) {
            userInfo.setCountryCode(userInfo.getMobileCode());
        }
        bean.userInfo = userInfo;
        bean.registerType = registerType;//4:用于OTP登录
        // Login type "7" tags the request as an OTP login for the verification screen.
        bean.loginType = "7";
        GetVerificationCodeActivity.start(this, bean);
    }

    private CompoundButton.OnCheckedChangeListener pwdVisibilityListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isShow) {
            if (isShow) {//显示密码
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {//隐藏密码
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the cursor back to the end of the text after the display transformation
            // changes.
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        }
    };
    // 判断是否可登录成功
    private final TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Debounce step: each edit cancels any pending check and schedules a new one for 2000
            // ms later. After five seconds of steady typing, only one check runs, two seconds
            // after the last keystroke.
            if (uiHandler.hasMessages(msgCheckInput)) {
                uiHandler.removeMessages(msgCheckInput);
            }
            uiHandler.sendEmptyMessageDelayed(msgCheckInput, 2000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Users with authorise status 1 to 4 stay on this screen. Any other status, including 0,
        // disables confirm so the login cannot be resubmitted, and then completes it.
        viewModel.getUserInfoLive().observe(this, userInfo -> {
            if (null != userInfo) {
                // 认证状态 1~4 时不进入主页
                switch (userInfo.getAuthoriseStatus()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        break;
                    default:
                        confirmTv.setEnabled(false);
                        onLoginSuccess(userInfo);
                }
            }
        });

        // Every tip string goes to showErrorDialog, which ignores empty ones.
        viewModel.getTipLive().observe(this, s -> {
            showErrorDialog(s);
        });
    }

    private void showErrorDialog(String authoriseNotice) {
        if (StringUtils2.isNotEmpty(authoriseNotice)) {
            LoginViewModel model = viewModel;
            // Step 1 is posted to the view model before the dialog opens. Both dialog callbacks
            // are empty, so the dialog only closes.
            model.getStepLive().postValue(1);
            DialogUtils.showTipDialog(context, authoriseNotice, new DialogUtils.DialogListener() {
                @Override
                public void onOk() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    // 登录成功
    private void onLoginSuccess(@Nullable UserInfo userInfo) {
        // The steps run in order: connect the socket sender, store the user, switch the database
        // to that user's id, open the main screen, announce LOGIN_TO_MAIN, then close this screen.
        // The observer calls this only with a non-null user, which getUserId needs.
        PacketSender.startConnect();
        UserCookies.getInstance().setUserInfo(userInfo);
        DbManager.switchDb(userInfo.getUserId());

        MainActivity.launch(context, 0, payData);
        LiveBus.getInstance().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));
        DialogUtils.dismissLoading();
        finish();
    }

    private void handleOpenIdResult(int requestCode, Bundle bundle) {
        // Code 2000 logs in with the bundle's openid as uid under login type "4". Code 4003 shows
        // the please-download dialog, and any other code is ignored.
        switch (requestCode) {
            case 2000:
                String openId = bundle.getString("openid");
                RegOrLoginBean registerBean = new RegOrLoginBean();
                registerBean.uid = openId;
                registerBean.loginType = "4";
                viewModel.loginV4(new LoginReqBean(registerBean, "4"));
                break;
            case 4003:
                DialogUtils.showDialog(context, 0, StringUtils2.getString(R.string.common_please_download), StringUtils2.getString(R.string.common__please_download_no_app_tip), StringUtils2.getString(R.string.common_ctrl_ok), null, new DialogUtils.DialogListener() {
                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to ExchangeClient after the base class sees it,
        // including results it did not start.
        ExchangeClient.onActivityResult(requestCode, resultCode, data);
    }


}
