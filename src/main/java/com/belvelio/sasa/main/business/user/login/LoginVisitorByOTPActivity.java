/*
 * Runs a one-time-code login screen for a visitor. Typing in the phone field schedules a delayed
 * Handler message, and that message validates the number and then enables or disables the SMS and
 * voice-call buttons, which open the verification screen with a RegOrLoginBean. The region comes
 * from the intent or from a fixed default. It is later replaced by the view model's region and IP
 * results or by the region picker's LiveBus result. Third-party platform auth and the exchange SDK
 * both call viewModel.loginV4. The user info observed from the view model starts the connection,
 * switches the chat DB and opens MainActivity unless its authorise status is 1 to 4.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.exchange.sdk.auth.ExchangeClient;
import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetWayActivity;
import com.belvelio.sasa.main.business.user.register.RegisterWayActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

public class LoginVisitorByOTPActivity extends LoginBaseActivity<LoginViewModel> {
    /**
     * What-code of the delayed validation message; the same value is used to send, cancel and
     * match it, so all of these places must stay in step.
     */
    private final int typeSms = 1;
    /**
     * Debounce delay: validation runs only after typing has paused for 2000 ms, because each edit
     * cancels and reschedules the pending message.
     */
    private final int inputDelayMs = 2000;
    private TextView countryCodeTv;
    EditText phoneEt;
    TextView smsTv;
    TextView callTv;
    TextView switchLoginTypeTv;
    TextView forgetTv;
    ImageView titleLeftImg;

    TextView signUpTv;
    private ImageView fendanoAccountImg;
    private ImageView facebookImg;
    private ImageView googleImg;
    private ImageView twitterImg;
    private ImageView fendanoExchangeImg;

    private Region region;
    private String phone;

    private int accountMode = 0;//0 账号模式  1快速登录模式
    /**
     * Set only when a third-party platform returns a user, and passed on in the verification bean;
     * it is null until then.
     */
    private PlatformBean platformBean;

    @SuppressLint("HandlerLeak")
    private final Handler inputDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == typeSms) {
                if (isValidPhone(phoneEt.getText().toString().trim())) {
                    smsTv.setEnabled(true);
                    callTv.setEnabled(true);
                } else {
                    smsTv.setEnabled(false);
                    callTv.setEnabled(false);
                }

            }
        }
    };

    private final TextWatcher phoneInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cancelling first means only the last edit in a burst is checked: typing nine digits
            // quickly gives one check 2 s after the last digit.
            if (inputDelayHandler.hasMessages(typeSms)) {
                inputDelayHandler.removeMessages(typeSms);
            }
            inputDelayHandler.sendEmptyMessageDelayed(typeSms, inputDelayMs);
        }
    };

    /**
     * Shortcut with no push-logout flag and no payment data.
     */
    public static void start(Context context, int type) {
        startWithType(context, type, false, null);
    }

    /**
     * Prefills number and region; onCreate reads them back under these same extra keys.
     */
    public static void startWithPhone(Context context, String phone, Region region) {
        Intent intent = new Intent(context, LoginVisitorByOTPActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("selectRegion", region);
        context.startActivity(intent);
    }

    public static void startWithType(Context context, int type, boolean pushLogout, PaySDKData paySDKData) {
        Intent intent = new Intent(context, LoginVisitorByOTPActivity.class);
        // Type 2 stacks a new screen normally; any other type reuses an instance already on top
        // and clears the activities above it.
        if (type != 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("type", type);
        intent.putExtra("pushLogout", pushLogout);
        intent.putExtra("PAY_DATA", paySDKData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();

        setContentView(R.layout.activity_login_visitor_use_otp_layout);

        // Both extras are optional: without "phone" the field starts empty, and without
        // "selectRegion" a fixed default region is built.
        if (getIntent().hasExtra("phone"))
            phone = getIntent().getStringExtra("phone");
        if (getIntent().hasExtra("selectRegion"))
            region = (Region) getIntent().getSerializableExtra("selectRegion");
        else {
            region = new Region();
            region.setCountryId("53");
            region.setCountryCode("263");
            region.setCountryName("Zimbabwe");
            region.setStatus(1);
            region.setType(0);
        }
        // Must follow the region setup, since initViews writes region's country code into the
        // label.
        initViews();
    }

    private void initViews() {
        countryCodeTv = findViewById(R.id.countryCodeTv);
        smsTv = findViewById(R.id.tv_via_sms);
        callTv = findViewById(R.id.tv_via_call);
        //默认账户登录模式是灰色
        smsTv.setEnabled(false);
        callTv.setEnabled(false);

        switchLoginTypeTv = findViewById(R.id.switchLoginTypeTv);
        switchLoginTypeTv.setText(StringUtils2.getString(R.string.login_with_pwd));

        forgetTv = findViewById(R.id.ForgetTv_1);
        // Hidden here, so its click handler only matters if the view is made visible.
        forgetTv.setVisibility(View.GONE);

        phoneEt = findViewById(R.id.phoneAccountEt);
        titleLeftImg = findViewById(R.id.titleLeftTv);

        signUpTv = findViewById(R.id.signUpTv);

        // Attached before the prefilled phone is set below, so a prefilled number also gets a
        // debounced check that can enable the buttons.
        phoneEt.addTextChangedListener(phoneInputWatcher);

        fendanoAccountImg = findViewById(R.id.fendanoAccountImg);
        facebookImg = findViewById(R.id.facebookImg);
        googleImg = findViewById(R.id.googleImg);
        twitterImg = findViewById(R.id.twitterImg);
        fendanoExchangeImg = findViewById(R.id.fendanoExchangeImg);

        fendanoAccountImg.setVisibility(View.GONE);
        facebookImg.setOnClickListener(this);
        googleImg.setOnClickListener(this);
        twitterImg.setOnClickListener(this);
        fendanoExchangeImg.setOnClickListener(this);

        countryCodeTv.setOnClickListener(this);
        smsTv.setOnClickListener(this);
        callTv.setOnClickListener(this);
        switchLoginTypeTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
        titleLeftImg.setOnClickListener(this);
        signUpTv.setOnClickListener(this);

        initLoginCallback();

        if (region != null) {
            countryCodeTv.setText("+" + region.getCountryCode());
            // Setting the text goes through phoneInputWatcher and schedules validation like typing
            // would.
            if (!TextUtils.isEmpty(phone))
                phoneEt.setText(phone);
        }
    }

    private void initLoginCallback() {
        //第三方登录回调
        setPlatformCallback(new PlatformCallback() {
            @Override
            public void onSelected(int authCode) {
                // Loading is shown while the platform authorises; each later callback hides it.
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platformBean) {
                DialogHelper.hideLoading();

                LoginVisitorByOTPActivity.this.platformBean = platformBean;
                // The platform's user id becomes the login uid and its numeric type, as a string,
                // becomes the login type.
                RegOrLoginBean bean = new RegOrLoginBean();
                bean.uid = platformBean.getAuthUserId();
                bean.loginType = "" + platformBean.getType();
                viewModel.loginV4(new LoginReqBean(bean,bean.loginType = "" + platformBean.getType()));
            }

            @Override
            public void onTextChanged(String str) {
                DialogHelper.hideLoading();
            }

            @Override
            public void onReset() {
                DialogHelper.hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.countryCodeTv) {
            // The picked region comes back through the LiveBus COMMON_SELECT_REGION_RESULT
            // observer in observeViewModel.
            RegionActivity.startWithRegion(context, false, region);
        } else if (view.getId() == R.id.tv_via_sms) {//点击通过短信
                if (accountMode == 1) {
                    Region mRegion = new Region();
                    mRegion.setCountryCode(UserCookies.getUserInfo().getMobileCode());
                }
                // wayType 2 with deliverType 0 means SMS; the call button passes deliverType 1 for
                // voice. No user is given, so the phone comes from the field or cookies.
                goToVerification(2, 0, null);
        } else if (view.getId() == R.id.tv_via_call) {//点击通过语音
            if (accountMode == 1) {
                Region mRegion = new Region();
                mRegion.setCountryCode(UserCookies.getUserInfo().getMobileCode());
            }
            goToVerification(2, 1, null);//t通过语音
        } else if (view.getId() == R.id.switchLoginTypeTv) {
            // Carries the current text and region over so the password screen can prefill them.
            LoginVisitorByPwdActivity.launchWithPhone(this,phoneEt.getText().toString(),region);
        } else if (view.getId() == R.id.titleLeftTv) {
            finish();
        } else if (view.getId() == R.id.ForgetTv_1) {
            openActivity(PasswordForgetWayActivity.class);
        } else if (view.getId() == R.id.signUpTv) {
            openActivity(RegisterWayActivity.class);
        } else if (view.getId() == R.id.facebookImg) {//点击了头三方登录按钮
            startPlatformAuth(2);
        } else if (view.getId() == R.id.googleImg) {
            startPlatformAuth(1);
        } else if (view.getId() == R.id.twitterImg) {
            startPlatformAuth(5);
        } else if (view.getId() == R.id.fendanoExchangeImg) {
            // The SDK reports through onSdkCallback; onActivityResult below forwards activity
            // results to ExchangeClient.
            new ExchangeClient(this).startAuth("YOUR_CLIENT_ID", (returnCode, error, bundle) -> onSdkCallback(returnCode, error, bundle));
        }
    }

    private void onSdkCallback(int returnCode, String error, Bundle bundle) {
        handleLoginResult(returnCode, bundle);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // View-model region path: updates the label and, when the cached user has no country id,
        // asks for an IP lookup whose result lands in applyIpInfo.
        viewModel.getRegionLive().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object region) {
                onRegionChanged((Region) region);
            }

            public void onRegionChanged(@Nullable Region region) {
                if (region != null) {
                    LoginVisitorByOTPActivity.this.region = region;
                    countryCodeTv.setText("+" + LoginVisitorByOTPActivity.this.region.getCountryCode());

                    // 如果是重新选择区域, 且用户未登录, 则重新用IP获取一次手机号项
                    if (StringUtils2.isEmpty(UserCookies.getUserInfo().getCountryId())) {
                        viewModel.checkIp();
                    }
                }
            }
        });

        // Picker path: unlike the view-model path, it reschedules validation because
        // isValidPhone's rules depend on the country code.
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object region) {
                onRegionChanged((Region) region);
            }

            public void onRegionChanged(@Nullable Region region) {
                if (region != null) {
                    LoginVisitorByOTPActivity.this.region = region;
                    countryCodeTv.setText("+" + LoginVisitorByOTPActivity.this.region.getCountryCode());

                    if (inputDelayHandler.hasMessages(typeSms)) {
                        inputDelayHandler.removeMessages(typeSms);
                    }
                    inputDelayHandler.sendEmptyMessageDelayed(typeSms, inputDelayMs);
                }
            }
        });

        viewModel.getIpInfoLive().observe(this, this::applyIpInfo);

        viewModel.getUserInfoLive().observe(this, this::onUserInfoLoaded);
    }

    /**
     * Changes the current region object in place, and only when both the name and the prefix are
     * non-empty; it does not reschedule phone validation.
     */
    private void applyIpInfo(IpInfoBean info) {
        String name = info.getCountry();
        String code = String.valueOf(info.getMobilePrefix());

        if (StringUtils2.isNotEmpty(name) && StringUtils2.isNotEmpty(code)) {
            region.setCountryId(info.getId());
            region.setCountryCode(code);
            region.setCountryName(name);
            countryCodeTv.setText("+" + code);
        }
    }

    /**
     * Authorise status 1 to 4 leaves the user on this screen with no action; any other value,
     * including 0, completes login. A null user is ignored.
     */
    private void onUserInfoLoaded(UserInfo userInfo) {
        if (userInfo != null) {
            int authoriseStatus = userInfo.getAuthoriseStatus();
            switch (authoriseStatus) {
                case 1:
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    onLoginSuccess(userInfo);
                    break;
            }
        }
    }

    /**
     * The user must be non-null because getUserId is called; the only caller checks this. The user
     * is stored before the DB is switched by user id. The LOGIN_TO_MAIN post tells other observers
     * that login reached the main screen, and then this screen closes.
     */
    private void onLoginSuccess(@Nullable UserInfo userInfo) {
        // 启动长连接
        PacketSender.startConnect();

        UserCookies.getInstance().setUserInfo(userInfo);
        // 初始化聊天db
        DbManager.switchDb(userInfo.getUserId());
        MainActivity.launch(context, 0, null);

        LiveBus.get().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));

        DialogHelper.hideLoading();
        finish();
    }

    /**
     * 跳转到获取验证码页面
     */
    private void goToVerification(int wayType, int deliverType, UserInfo user) {
        RegOrLoginBean regOrLoginBean = new RegOrLoginBean();
        // Phone priority: the given user's mobile, then the cached user's mobile in quick mode,
        // else the untrimmed field text.
        regOrLoginBean.phone = user != null ? user.getMobile() : (accountMode == 1 ? UserCookies.getUserInfo().getMobile() : phoneEt.getText().toString());
        regOrLoginBean.selectRegion = region;
        regOrLoginBean.platformBean = platformBean;
        regOrLoginBean.wayType = wayType;
        regOrLoginBean.deliveryMethod = deliverType;
        regOrLoginBean.userInfo = user;
        // Fixed login type for this OTP path, unlike "4" for the exchange SDK and the platform
        // type for social login.
        regOrLoginBean.loginType = "7";

        GetVerificationCodeActivity.start(LoginVisitorByOTPActivity.this,regOrLoginBean);
    }

    private boolean isValidPhone(String s) {
        // Only country code 263 gets format rules; any other country accepts any non-empty input.
        if (region.getCountryCode().equals("263")){
            if(s.length() > 0) {
                // Example: "771234567" starts with 7 and has 9 characters, so it passes; "77123"
                // or "612345678" shows the toast and fails.
                if (!s.substring(0, 1).equals("0")) {
                    if (s.substring(0, 1).equals("7")) {
                        if (s.length() == 9) {
                            return true;
                        } else {
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                            return false;
                        }
                    }else{
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                        return false;
                    }
                } else {
                    // A leading zero is stripped and written back. setText fires the watcher
                    // again, so "0771234567" becomes "771234567" and is revalidated 2 s later,
                    // while this pass returns false. One zero is stripped per pass, with the
                    // cursor kept at the end.
                    s = s.substring(1);
                    phoneEt.setText(s);
                    phoneEt.setSelection(s.length());
                    return false;
                }
            }else{
                return false;
            }
        }else{//非津巴布韦
            if (s.length() > 0) {
                return true;
            }else{
                return false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending check so handleMessage cannot run against the views of a destroyed
        // activity.
        inputDelayHandler.removeCallbacksAndMessages(null);
    }

    private void handleLoginResult(int returnCode, Bundle bundle) {
        // Codes other than 2000 and 4003 are ignored without feedback.
        switch (returnCode) {
            case 2000: // 成功
                // The bundle's "openid" is sent as the uid with login type "4"; the bundle must be
                // non-null for this code.
                String phone = bundle.getString("openid");
                RegOrLoginBean bean = new RegOrLoginBean();
                bean.uid = phone;
                bean.loginType = "4";
                viewModel.loginV4(new LoginReqBean(bean,"4"));
                break;

            case 4003:
                // Both dialog callbacks are empty, so the dialog only informs and changes nothing.
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.common_please_download), StringUtils2.getString(R.string.common__please_download_no_app_tip), StringUtils2.getString(R.string.common_ctrl_ok), null, new DialogHelper.OkCancelCallback() {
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result through to ExchangeClient, the same class whose startAuth call
        // registered onSdkCallback.
        ExchangeClient.onActivityResult(requestCode, resultCode, data);

    }
}
