/*
 * Password login screen. It reads the phone, region, payment data and authorization flag from its
 * launch intent, wires the form and the third-party login icons, and waits until the window first
 * gains focus before loading config and regions. Submitting sends the typed name, password and
 * region to the view model. Platform picks and exchange-SDK results instead call loginV4 with a
 * uid and a login type. Region data comes from the view model's region lookup, an IP lookup and
 * the region picker's LiveBus result, and each writes into selectedRegion and the country code
 * label. The returned user info either leads to the verification-code screen or completes login
 * and opens the main screen.
 */
package com.belvelio.sasa.main.business.user.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belvelio.sasa.common.friend.LanguageSync;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.password.PasswordForgetWayActivity;
import com.belvelio.sasa.main.business.user.register.RegisterWayActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

/**
 * 密码登录页面
 */
public class LoginVisitorByPwdActivity extends LoginBaseActivity<LoginViewModel> {
    private LinearLayout rootView;
    private TextView countryCodeView;
    private EditText userNameEdit;
    private EditText pwdEdit;
    private TextView confirmButton;
    private TextView forgetView;
    private TextView registerView;
    private TextView switchLoginTypeView;
    private ImageView backButton;

    private ImageView fendanoAccountView;
    private ImageView facebookView;
    private ImageView googleView;
    private ImageView twitterView;
    private ImageView fendanoExchangeView;

    private final int defaultType = 1;
    /**
     * handleLoginResult treats this result code as an openid login; because it is a final int with
     * a constant initializer, it can serve as a switch case label.
     */
    private final int openIdResultCode = 2000;

    private Region selectedRegion;
    private String phone;
    private PaySDKData payData;
    /**
     * Only goToVerification reads this. When it is 1 and no user info is passed, the phone comes
     * from the cached user's mobile rather than from the edit field.
     */
    private int loginMode = 0;
    /**
     * This is set when the launch intent carried a region. It stops loadInitialData from fetching
     * a default region and stops the region observer from starting the IP check.
     */
    boolean regionSelected = false;
    private PlatformBean platform;
    /**
     * This comes from the isAuthorized extra; when it is true, loadInitialData skips loadConfig.
     */
    private boolean authorized;
    /**
     * This guards loadInitialData so that it runs on the first focus gain only, not each time the
     * window regains focus.
     */
    private boolean focusHandled;

    /**
     * 通过电话号码登录
     */
    public static void launchWithPhone(Context context, String phone, Region region) {
        // The phone fills the user name field and the region presets the country code; initViews
        // then marks regionSelected.
        Intent intent = new Intent(context, LoginVisitorByPwdActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("selectRegion", region);
        context.startActivity(intent);
    }

    /**
     * 通过其他类型进行登录
     */
    public static void launchWithType(Context context,
                                      int type,
                                      boolean pushLogout,
                                      PaySDKData payData) {
        Intent intent = new Intent(context, LoginVisitorByPwdActivity.class);
        // For every type except 2, an existing instance of this screen in the task is reused and
        // the activities above it are cleared. Type 2 always stacks a new instance.
        if (type != 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra("type", type);
        intent.putExtra("pushLogout", pushLogout);
        intent.putExtra("PAY_DATA", payData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_login_visitor_use_pwd_layout);

        // Each extra is read only when present, so otherwise the fields keep null or false.
        // initViews must run after these reads because it uses phone and selectedRegion.
        if (getIntent().hasExtra("phone"))
            phone = getIntent().getStringExtra("phone");

        if (getIntent().hasExtra("selectRegion"))
            selectedRegion = (Region) getIntent().getSerializableExtra("selectRegion");

        if (getIntent().hasExtra("PAY_DATA"))
            payData = (PaySDKData) getIntent().getSerializableExtra("PAY_DATA");

        if (getIntent().hasExtra("isAuthorized"))
            authorized = getIntent().getBooleanExtra("isAuthorized", false);

        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // For example, the first focus gain sets the flag and loads data, while a later gain (say
        // after a dialog closes) finds the flag already set and does nothing.
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            loadInitialData();
        }
    }

    private void initViews() {
        countryCodeView = findViewById(R.id.countryCodeTv);
        userNameEdit = findViewById(R.id.userNameTv);
        pwdEdit = findViewById(R.id.pwdTv);
        registerView = findViewById(R.id.registerTv_2);
        confirmButton = findViewById(R.id.confirmTv);
        // The button starts disabled; bindButtonEnabled below then ties its enabled state to the
        // name and password fields.
        confirmButton.setEnabled(false);
        switchLoginTypeView = findViewById(R.id.switchLoginTypeTv);
        forgetView = findViewById(R.id.ForgetTv_1);
        rootView = findViewById(R.id.rootView);
        backButton = findViewById(R.id.titleLeftTv);

        fendanoAccountView = findViewById(R.id.fendanoAccountImg);
        facebookView = findViewById(R.id.facebookImg);
        googleView = findViewById(R.id.googleImg);
        twitterView = findViewById(R.id.twitterImg);
        fendanoExchangeView = findViewById(R.id.fendanoExchangeImg);

        // The account icon is hidden and is the only icon given no click listener.
        fendanoAccountView.setVisibility(View.GONE);

        facebookView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        fendanoExchangeView.setOnClickListener(this);

        backButton.setOnClickListener(this);
        // When the screen is launched by type, phone is null and the field stays empty.
        userNameEdit.setText(phone);
        countryCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        forgetView.setOnClickListener(this);

        // A region code such as 44 is shown as "+44".
        if (selectedRegion != null) {
            countryCodeView.setText("+" + selectedRegion.getCountryCode());
            regionSelected = true;
        }
        switchLoginTypeView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        UserLayoutUtil.keepFocusedViewVisible(rootView, confirmButton);
        //绑定确认按钮
        UserLayoutUtil.bindButtonEnabled(confirmButton, new EditText[]{userNameEdit, pwdEdit});
        // onSelected shows loading through the view model. onPlatformPicked hides it, stores the
        // platform for goToVerification, and logs in with the platform's auth user id and its
        // numeric type as a string, so type 2 becomes "2". The other two callbacks only hide
        // loading.
        setPlatformCallback(new PlatformCallback() {
            @Override
            public void onSelected(int platform) {
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platform) {
                DialogHelper.hideLoading();
                LoginVisitorByPwdActivity.this.platform = platform;
                RegOrLoginBean bean = new RegOrLoginBean();
                bean.uid = platform.getAuthUserId();
                bean.loginType = platform.getType() + "";
                viewModel.loginV4(new LoginReqBean(bean, bean.loginType = platform.getType() + ""));
            }

            @Override
            public void onTextChanged(String cropPath) {
                DialogHelper.hideLoading();
            }

            @Override
            public void onReset() {
                DialogHelper.hideLoading();
            }
        });
    }

    /**
     * 获取数据
     */
    private void loadInitialData() {
        // Config is fetched only when the screen is not already authorized, and the default region
        // only when none came with the intent. The region result arrives through the getRegionLive
        // observer.
        if (!authorized) {
            viewModel.loadConfig();
        }
        if (!regionSelected) {
            viewModel.loadRegions(UserCookies.getUserInfo().getCountryId());
        }
        showLoading(true);
        LanguageSync.initHandlers().syncLanguage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.countryCodeTv) {
            RegionActivity.startWithRegion(activity, false, selectedRegion);
        } else if (v.getId() == R.id.confirmTv) {
            submitLogin();
        } else if (v.getId() == R.id.switchLoginTypeTv) {
            // The typed phone and the current region are carried over, so the OTP screen starts
            // with the same number.
            phone = userNameEdit.getText().toString();
            LoginVisitorByOTPActivity.startWithPhone(this, phone, selectedRegion);
        } else if (v.getId() == R.id.titleLeftTv) {
            finish();
        } else if (v.getId() == R.id.ForgetTv_1) {
            launchActivity(PasswordForgetWayActivity.class);
        } else if (v.getId() == R.id.registerTv_2) {
            launchActivity(RegisterWayActivity.class);
        } else if (v.getId() == R.id.facebookImg) {
            // Each social icon passes its own code to loginWithPlatform: 2 for facebookImg, 1 for
            // googleImg and 5 for twitterImg.
            loginWithPlatform(2);
        } else if (v.getId() == R.id.googleImg) {
            loginWithPlatform(1);
        } else if (v.getId() == R.id.twitterImg) {
            loginWithPlatform(5);
        } else if (v.getId() == R.id.fendanoExchangeImg) {
            new ExchangeClient(this).startAuth("client-fendano", (state, message, data) -> handleSdkResult(state, message, data));
        }
    }

    /**
     * The SDK's message is dropped; only the state code and the bundle reach handleLoginResult.
     */
    private void handleSdkResult(int code, String message, Bundle bundle) {
        handleLoginResult(code, bundle);
    }

    /**
     * 提交登陆信息
     */
    private void submitLogin() {
        // Only the user name is trimmed. The password is sent exactly as typed, so leading or
        // trailing spaces count.
        String name = userNameEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString();
        viewModel.loginByLegacyPassword(name, pwd, selectedRegion);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        //获取注册地区
        viewModel.getRegionLive().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleRegion((Region) o);
            }

            // The IP check starts only when the cached user has no country id and no region came
            // with the intent, so an explicit choice is never replaced by the IP guess.
            public void handleRegion(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;
                    countryCodeView.setText("+" + selectedRegion.getCountryCode());
                    if (StringUtils2.isEmpty(UserCookies.getUserInfo().getCountryId()) && !regionSelected) {
                        viewModel.checkIp();
                    }
                }
            }
        });

        //获取网络地区
        viewModel.getIpInfoLive().observe(this, ipInfoBean -> applyIpInfo(ipInfoBean));

        //选择地区
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleRegion((Region) o);
            }

            public void handleRegion(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;
                    countryCodeView.setText("+" + selectedRegion.getCountryCode());
                }
            }
        });

        //服务器返回的用户信息
        viewModel.getUserInfoLive().observe(this, userInfo -> handleAuthStatus(userInfo));

    }

    private void applyIpInfo(IpInfoBean ipInfoBean) {
        String mContury = ipInfoBean.getCountry();
        String prefix = String.valueOf(ipInfoBean.getMobilePrefix());

        // The region is updated only when both the country name and the prefix are non-empty;
        // otherwise the current region and label stay as they are.
        if (StringUtils2.isNotEmpty(mContury) && StringUtils2.isNotEmpty(prefix)) {
            // The fields of the current Region object are changed in place rather than the object
            // being replaced, so anything holding the same object sees the new id, code and name.
            selectedRegion.setCountryId(ipInfoBean.getId());
            selectedRegion.setCountryCode(prefix);
            selectedRegion.setCountryName(mContury);

            countryCodeView.setText("+" + prefix);
        }
    }

    private void handleAuthStatus(UserInfo userInfo) {
        if (userInfo != null) {
            // Statuses 1 and 2 go to verification with way type 1, and statuses 3 and 4 with way
            // type 2. Any other status, 0 included, counts as a completed login.
            switch (userInfo.getAuthoriseStatus()) {
                case 1:
                case 2:
                    goToVerification(1, 0, userInfo);
                    break;
                case 3:
                case 4:
                    goToVerification(2, 0, userInfo);
                    break;
                default:
                    // Confirm is disabled before login completes so that no further taps reach it
                    // while the screen finishes.
                    confirmButton.setEnabled(false);
                    onLoginSuccess(userInfo);
                    break;
            }
        }
    }

    private void onLoginSuccess(@Nullable UserInfo userInfo) {
        // The connection starts, the user info is saved and the database is switched, in that
        // order, before MainActivity launches with the payment data.
        PacketSender.startConnect();
        //获取保存个人信息
        UserCookies.getInstance().setUserInfo(userInfo);
        //切换至当前用户的数据库
        DbManager.switchDb(userInfo.getUserId());

        MainActivity.launch(activity, 0, payData);

        // Posting true on LOGIN_TO_MAIN notifies LiveBus listeners that login finished; this
        // screen then closes.
        LiveBus.get().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));
        DialogHelper.hideLoading();
        finish();
    }

    /**
     * 跳转至输入验证码页
     */
    private void goToVerification(final int type, int loginType, UserInfo userInfo) {
        RegOrLoginBean b = new RegOrLoginBean();
        // The phone is chosen in this order: the user info's mobile, then the cached user's mobile
        // when loginMode is 1, then the typed name. With the default loginMode of 0 and null user
        // info, the edit field text is used.
        b.phone = userInfo != null ? userInfo.getMobile() : loginMode == 1 ? UserCookies.getUserInfo().getMobile() : userNameEdit.getText().toString();
        b.selectRegion = this.selectedRegion;
        b.platformBean = platform;
        b.wayType = type;
        b.deliveryMethod = loginType;
        b.userInfo = userInfo;
        // The login type is always "6" here, whatever platform was picked; deliveryMethod carries
        // the loginType argument, which is 0 at both calls shown.
        b.loginType = "6";
        GetVerificationCodeActivity.start(this, b);
    }

    private void handleLoginResult(int resultCode, final Bundle paramBundle) {
        switch (resultCode) {
            // An openid result logs in with login type "4", using the bundle's openid as the uid.
            case openIdResultCode: {
                String uid = paramBundle.getString("openid");
                RegOrLoginBean bean = new RegOrLoginBean();
                bean.uid = uid;
                bean.loginType = "4";
                viewModel.loginV4(new LoginReqBean(bean, "4"));
                break;
            }
            // 4000 takes no action, and codes not listed here fall through with nothing done.
            case 4000: {
                break;
            }
            case 4003: {
                // 4003 shows a download prompt whose ok and cancel callbacks are empty.
                DialogHelper.showDialog(activity, 0, StringUtils2.getString(R.string.common_please_download),
                        StringUtils2.getString(R.string.common__please_download_no_app_tip),
                        StringUtils2.getString(R.string.common_ctrl_ok),
                        null, new DialogHelper.OkCancelCallback() {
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its requestCode, is passed to ExchangeClient after the base
        // handling.
        ExchangeClient.onActivityResult(requestCode, resultCode, data);
    }
}
