/*
 * Drives a login screen that signs a user in by phone and password, phone and SMS code, email and
 * password, third-party platforms or an exchange app, and also serves re-login after logout and
 * account switching. The static start methods put the mode, flags and payment data into extras.
 * onCreate reads them, builds the views, runs updateVisibility once for the mode, and runs
 * updateLoginForm for the current step. Loading waits for the first window focus. The view model's
 * live values (region, step, countdown, user info, IP info) are observed to update the form or
 * route onward. A successful login stores the user, switches the database, opens the main screen
 * and posts LOGIN_TO_MAIN.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.belvelio.sasa.common.dialog.LoginDialogBuilder;
import com.belvelio.sasa.common.friend.LanguageSync;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.GetCodeTextView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.LoginReqBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.password.PasswordForgetActivity;
import com.belvelio.sasa.main.business.user.register.RegisterActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class V2LoginActivity<T extends LoginViewModel> extends AbsLifecycleActivity<LoginViewModel> {

    /**
     * Titles indexed by step: 0 phone with password, 1 phone with verification code, 2 email. They
     * feed the title and, outside logout mode, the switch sheet.
     */
    private String[] loginTypeTitles;
    /**
     * Two-entry list that replaces loginTypeTitles in logout mode (loginType 1), so picking from
     * the switch sheet there can only yield step 0 or 1.
     */
    private String[] loginMethodTitles;
    /**
     * Hints for phoneEt indexed by step; updateLoginForm reads inputHints[step], so the step must
     * stay within 0 to 2.
     */
    private String[] inputHints;
    private int loginType = 0;//0-首次登录,1-退出登录,2-切换登录

    LinearLayout titleLayout;
    ImageView titleLeftTv;
    TextView titleNameTv;

    private View shareTitleLayout;
    private View shareLayout;

    View bgImageLayout;
    View cardViewPlaceLayout;
    View userLogoPlaceLayout;
    ImageView logoIv;
    ImageView bigLogoIv;

    CircleImageView userLogoIv;
    TextView userNameTv;
    LinearLayout userLogoLayout;

    RelativeLayout phoneLayout;
    TextView countriesTv;
    TextView countriesNameTv;
    EditText phoneEt;
    EditText emailEt;

    /**
     * Region for phone logins and SMS outside logout mode. It is set by the region live data and
     * by the region picker result, and applyIpInfo patches it in place.
     */
    private Region selectedRegion;
    EditText passwordEt;
    TextView forgetTv;
    View placeLayout;
    RelativeLayout userPasswordLayout;

    EditText verifyCodeEt;
    GetCodeTextView sendCodeTv;
    RelativeLayout userVerifyPhoneLayout;

    TextView switchLoginTypeTv;
    TextView confirmTv;
    TextView viaSmsTv;

    LinearLayout switchAccountLayout;
    LinearLayout fendanoExLayout;
    TextView switchAccountTv;
    View switchAccountLine;
    TextView registerTv;
    TextView registerSecondTv;

    RelativeLayout rootView;

    /**
     * Guards loadInitialData so it runs on the first window focus gain only, not on later focus
     * returns.
     */
    private boolean focusHandled;

    /**
     * Read from the app_lock_type extra; in logout mode any value above 0 hides forget, register
     * and switch-account controls.
     */
    private int appLockType;
    /**
     * When true, loadInitialData skips loading the config; the flag is passed on when opening a
     * switching screen.
     */
    private boolean isAuthorized;
    /**
     * Platform picked through the third-party callback; reused by openVerifyCode and by the
     * register screen when the view model reports code 20007.
     */
    private PlatformBean platformBean;
    /**
     * Payment data from the PAY_DATA extra, handed to the main screen after login.
     */
    private PaySDKData payData;

    /**
     * Starts the screen with an isAuthorized flag. Type 2 omits the flags, so a new login screen
     * stacks above the current one. Other types clear screens above an existing login screen and
     * reuse it when it is on top. No PAY_DATA is put, so onCreate reads null payment data.
     */
    public static void startLogin(Context context, int type, boolean isAuthorized) {
        Intent intent = new Intent(context, V2LoginActivity.class);
        if (type != 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", type);
        intent.putExtra("pushLogout", false);
        intent.putExtra("isAuthorized", isAuthorized);
        context.startActivity(intent);
    }

    /**
     * Forwards with pushLogout false and no payment data; isAuthorized is not put, so onCreate
     * reads false.
     */
    public static void startLogin(Context context, int type) {
        startLogin(context, type, false, null);
    }

    /**
     * 如果是异地登录,这里有个启动状态
     *
     * @param context
     */
    public static void startLogin(Context context, int type, boolean pushLogout, PaySDKData payData) {
        Intent intent = new Intent(context, V2LoginActivity.class);
        if (type != 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", type);
        // A true pushLogout makes onCreate show the logged-in-elsewhere dialog; the flag rule
        // above matches the three-argument form.
        intent.putExtra("pushLogout", pushLogout);
        intent.putExtra("PAY_DATA", payData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_v2);

        // Extras are read before initViews and the visibility pass, since updateVisibility
        // branches on loginType and appLockType.
        loginType = getIntent().getIntExtra("type", 0);
        appLockType = getIntent().getIntExtra("app_lock_type", 0);
        payData = (PaySDKData) getIntent().getSerializableExtra("PAY_DATA");
        isAuthorized = getIntent().getBooleanExtra("isAuthorized", false);
        initViews();

        // 设置默认值.
        updateVisibility();
        // Applies the current step at once. getValue is unboxed into an int here, so the step live
        // data must already hold a value when onCreate runs.
        updateLoginForm(viewModel.getStepLive().getValue());

        // A remote logout shows a dialog whose confirm button opens the password reset screen;
        // cancel only closes it.
        if (getIntent().getBooleanExtra("pushLogout", false)) {
            DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.common_tip),
                    StringUtils2.getString(R.string.main_tip_logged_other_device_change), StringUtils2.getString(R.string.main_ctrl_change_pwd),
                    StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            PasswordForgetActivity.launchFromReset(context, false);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 屏幕获取焦点后再加载数据.
        if (hasFocus && !focusHandled) {
            // Set before loading, so a later focus change does not repeat region loading, language
            // sync or platform setup.
            focusHandled = true;
            loadInitialData();
        }
    }

    private void loadInitialData() {
        // Outer instance kept in a local so the anonymous callback can store the picked platform
        // on it.
        V2LoginActivity<T> loginViewModelV2LoginActivity = this;
        if (!isAuthorized) {
            viewModel.loadConfig(); // 加载配置.
        }
        // Regions are loaded for the saved user's country id; the result arrives through
        // getRegionLive in observeViewModel.
        viewModel.loadRegions(UserCookies.getUserInfo().getCountryId()); // 获取区号列表.
        // The platform callbacks below hide this loading indicator on pick, text change or reset.
        showLoading(true);

        //语言同步
        LanguageSync.initHandlers().syncLanguage();

        //第三方账号初始化
        initPlatformLogin(new PlatformCallback() {
            @Override
            public void onSelected(int position) {
                // Selecting a platform turns loading on through the view model. onPlatformPicked
                // then hides it and starts the platform login with the picked bean.
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platformBean) {
                DialogHelper.hideLoading();
                loginViewModelV2LoginActivity.platformBean = platformBean;
                viewModel.loginByPlatform(platformBean);
            }

            @Override
            public void onTextChanged(String text) {
                DialogHelper.hideLoading();
            }

            @Override
            public void onReset() {
                DialogHelper.hideLoading();
            }
        });
    }

    protected void initViews() {
        // The three arrays are indexed by step, so their order has to match the step numbers used
        // in submitLogin, updateLoginForm and the switch sheet.
        loginTypeTitles = new String[]{StringUtils2.getString(R.string.login_mobile_login),
                StringUtils2.getString(R.string.login_verify_login),
                StringUtils2.getString(R.string.login_email_login)};
        loginMethodTitles = new String[]{StringUtils2.getString(R.string.login_with_pwd),
                StringUtils2.getString(R.string.login_with_otp)};
        inputHints = new String[]{StringUtils2.getString(R.string.login_input_phone_number),
                StringUtils2.getString(R.string.login_input_phone_number),
                StringUtils2.getString(R.string.common_ctrl_email)};

        titleLeftTv = findViewById(R.id.titleLeftTv);
        titleLayout = findViewById(R.id.titleLL);
        titleNameTv = findViewById(R.id.titleNameTv);

        bgImageLayout = findViewById(R.id.bgImageLL);
        cardViewPlaceLayout = findViewById(R.id.cardViewPlaceLL);
        userLogoPlaceLayout = findViewById(R.id.userLogoPlaceLL);
        logoIv = findViewById(R.id.logoIv);
        bigLogoIv = findViewById(R.id.bigLogoIv);
        userLogoIv = findViewById(R.id.userLogoIv);
        userNameTv = findViewById(R.id.userNameTv);
        userLogoLayout = findViewById(R.id.userLogoLL);

        phoneLayout = findViewById(R.id.phoneLL);
        countriesTv = findViewById(R.id.countriesTv);
        countriesNameTv = findViewById(R.id.countriesNameTv);
        phoneEt = findViewById(R.id.phoneEt);
        // Each phone edit restarts the debounced validity check run by checkHandler.
        phoneEt.addTextChangedListener(phoneWatcher);
        emailEt = findViewById(R.id.emailEt);
        passwordEt = findViewById(R.id.passwordEt);
        forgetTv = findViewById(R.id.forgetTv);
        placeLayout = findViewById(R.id.placeLL);
        userPasswordLayout = findViewById(R.id.userPasswordLL);

        verifyCodeEt = findViewById(R.id.verifyCodeEt);
        sendCodeTv = findViewById(R.id.sendCodeTv);
        userVerifyPhoneLayout = findViewById(R.id.userVerifyPhoneLL);

        switchLoginTypeTv = findViewById(R.id.switchLoginTypeTv);
        confirmTv = findViewById(R.id.confirmTv);
        switchAccountLayout = findViewById(R.id.ll_switchAccount);
        fendanoExLayout = findViewById(R.id.ll_fendano_ex);
        switchAccountTv = findViewById(R.id.switchAccountTv);
        switchAccountLine = findViewById(R.id.switchAccountLine);
        registerTv = findViewById(R.id.registerTv);
        registerSecondTv = findViewById(R.id.registerTv_1);

        rootView = findViewById(R.id.rootView);

        shareTitleLayout = findViewById(R.id.shareTitleLL);
        shareLayout = findViewById(R.id.shareLL);
        viaSmsTv = findViewById(R.id.tv_via_sms);

        // Add logic to avoid edit text input method mediation to block confirm button.
        UserLayoutUtil.keepFocusedViewVisible(rootView, confirmTv);
        // The length of four here matches the code length at which codeWatcher submits on its own.
        UserLayoutUtil.bindButtonEnabledWithMinLength(confirmTv, 4, new EditText[]{verifyCodeEt});
        UserLayoutUtil.bindButtonEnabled(confirmTv, new EditText[]{passwordEt});

        // All these clicks route to onClick, which branches on view id.
        switchLoginTypeTv.setOnClickListener(this);
        titleLeftTv.setOnClickListener(this);
        titleNameTv.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
        switchAccountTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        registerSecondTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        viaSmsTv.setOnClickListener(this);
        countriesTv.setOnClickListener(this);
        countriesNameTv.setOnClickListener(this);

        verifyCodeEt.addTextChangedListener(codeWatcher);
        // Platform buttons bypass onClick and call loginWithPlatform with a per-platform id.
        findViewById(R.id.facebookLL).setOnClickListener(view -> onFacebookClick(view));
        findViewById(R.id.googleLL).setOnClickListener(view -> onGoogleClick(view));
    }


    private void onFacebookClick(View view) {
        loginWithPlatform(2);
    }

    private void onGoogleClick(View view) {
        loginWithPlatform(1);
    }

    /**
     * Hides every mode-dependent view, then shows the set for the login mode. Modes 0 and 2 show
     * the title, the phone block and the large logo. Mode 1 shows the saved user's avatar block, a
     * small logo and the switch-account row. On small-height screens the logo stays invisible and
     * spacer heights are scaled down instead.
     */
    private void updateVisibility() {
        // Hide.
        logoIv.setVisibility(View.INVISIBLE);
        bigLogoIv.setVisibility(View.INVISIBLE);
        userLogoLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.INVISIBLE);
        titleLeftTv.setVisibility(View.GONE);
        placeLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        shareTitleLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        switchAccountLayout.setVisibility(View.GONE);
        switchAccountLine.setVisibility(View.GONE);

        if (loginType == 0 || loginType == 2) {
            if (ScreenUtil.isSmallHeightScreen()) {
                bigLogoIv.setVisibility(View.INVISIBLE);

                // The height is multiplied before dividing so integer division keeps precision: a
                // 368 px spacer becomes 368 * 14 / 184 = 28 px. The current params are scaled in
                // place, so each call shrinks them again; updateVisibility is called only from
                // onCreate.
                cardViewPlaceLayout.getLayoutParams().height = cardViewPlaceLayout.getLayoutParams().height * 14 / 184;
                cardViewPlaceLayout.setLayoutParams(cardViewPlaceLayout.getLayoutParams());

                bgImageLayout.getLayoutParams().height = bgImageLayout.getLayoutParams().height * 80 / 250;
                bgImageLayout.setLayoutParams(bgImageLayout.getLayoutParams());
            } else {
                bigLogoIv.setVisibility(View.VISIBLE);
            }

            titleLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            // Only switching mode shows the back arrow, which fits onClick, where the title
            // buttons finish the screen only in mode 2.
            if (loginType == 2) {
                titleLeftTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (ScreenUtil.isSmallHeightScreen()) {
                logoIv.setVisibility(View.INVISIBLE);

                cardViewPlaceLayout.getLayoutParams().height = cardViewPlaceLayout.getLayoutParams().height * 54 / 184;
                cardViewPlaceLayout.setLayoutParams(cardViewPlaceLayout.getLayoutParams());

                userLogoPlaceLayout.getLayoutParams().height = userLogoPlaceLayout.getLayoutParams().height * 6 / 136;
                userLogoPlaceLayout.setLayoutParams(userLogoPlaceLayout.getLayoutParams());

                bgImageLayout.getLayoutParams().height = bgImageLayout.getLayoutParams().height * 120 / 250;
                bgImageLayout.setLayoutParams(bgImageLayout.getLayoutParams());
            } else {
                logoIv.setVisibility(View.VISIBLE);
            }

            userLogoLayout.setVisibility(View.VISIBLE);
            placeLayout.setVisibility(View.VISIBLE);
            // Logout mode uses the stored phone, so confirm and via-SMS start enabled without
            // waiting for the phone check.
            confirmTv.setEnabled(true);
            viaSmsTv.setEnabled(true);
            viaSmsTv.setTextColor(getResources().getColor(R.color.text_color_gray21));
            switchAccountLayout.setVisibility(View.VISIBLE);
            fendanoExLayout.setVisibility(View.GONE);
            switchAccountLine.setVisibility(View.VISIBLE);
            registerTv.setVisibility(View.GONE);

            // With an app-lock type above 0, reset, register and account switching are hidden;
            // INVISIBLE rather than GONE keeps their layout space.
            if (appLockType > 0) {
                forgetTv.setVisibility(View.INVISIBLE);
                registerTv.setVisibility(View.INVISIBLE);
                switchAccountLayout.setVisibility(View.INVISIBLE);
                switchAccountLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the form for a step. It hides all input rows, then shows the email field for step 2
     * or the phone field otherwise. Steps 0 and 1 also get the region selectors. Step 1 gets the
     * send-code row; other steps get the password row. In logout mode it also loads the stored
     * avatar and shows the stored mobile as plus, code and number for step 1, or the nickname
     * otherwise.
     */
    private void updateLoginForm(int step) {
        // Hide.
        countriesTv.setVisibility(View.GONE);
        countriesNameTv.setVisibility(View.GONE);
        phoneEt.setVisibility(View.GONE);
        emailEt.setVisibility(View.GONE);
        sendCodeTv.setVisibility(View.GONE);
        userVerifyPhoneLayout.setVisibility(View.GONE);
        userPasswordLayout.setVisibility(View.GONE);

        boolean isLogout = loginType == 1;
        if (isLogout) {
            // Logout 登出.
            sendCodeTv.setAboutEditText(null);
            ImageUtils.loadAvatar(userLogoIv, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
            titleNameTv.setText(loginTypeTitles[viewModel.getStepLive().getValue()]);
            if (step == 1) {// Mobile.
                userNameTv.setText("+" + UserCookies.getUserInfo().getMobileCode() + " " + UserCookies.getUserInfo().getMobile());
            } else {
                // Email & name.
                userNameTv.setText(UserCookies.getUserInfo().getNickname());
            }
        } else {
            titleNameTv.setText(loginTypeTitles[viewModel.getStepLive().getValue()]);
        }


        // The hint is set even when phoneEt is hidden; index 2 holds the email hint.
        phoneEt.setHint(inputHints[step]);
        if (step == 2) { // Email.
            emailEt.setVisibility(View.VISIBLE);
        } else {
            phoneEt.setVisibility(View.VISIBLE);
        }
        emailEt.requestFocus();
        if (step == 1 || step == 0) {
            countriesTv.setVisibility(View.VISIBLE);
            countriesNameTv.setVisibility(View.VISIBLE);
        }

        if (step == 1) {
            userVerifyPhoneLayout.setVisibility(View.GONE);
            sendCodeTv.setVisibility(View.VISIBLE);
            viaSmsTv.setVisibility(View.VISIBLE);
            // In step 1 the confirm button gets the call label. onClick compares the button text
            // with this same string to choose between opening the code screen and submitting, so
            // the two must stay equal.
            confirmTv.setText(StringUtils2.getString(R.string.login_btn_get_via_call));
        } else {
            userPasswordLayout.setVisibility(View.VISIBLE);
            viaSmsTv.setVisibility(View.GONE);
            confirmTv.setText(StringUtils2.getString(R.string.login_btn_login));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Title taps close the screen only in switching mode; in other modes they do nothing.
        if (id == R.id.titleNameTv || id == R.id.titleLeftTv) {
            if (loginType == 2) {
                finish();
            }
        } else if (id == R.id.switchLoginTypeTv) {
            // The sheet lists every title except the current step's. Example: mode 0 at step 1
            // lists the phone-login and email-login titles.
            ArrayList<String> list = new ArrayList<>();
            if (loginType == 1) {
                for (int i = 0; i < loginMethodTitles.length; i++) {
                    if (i != viewModel.getStepLive().getValue()) {
                        list.add(loginMethodTitles[i]);
                    }
                }
            } else {
                for (int i = 0; i < loginTypeTitles.length; i++) {
                    if (i != viewModel.getStepLive().getValue()) {
                        list.add(loginTypeTitles[i]);
                    }
                }
            }

            DialogHelper.showActionSheet(context, list, new DialogHelper.OnSelectListener() {
                @Override
                public void onSelect(String[] array, int position) {
                    // The picked text is mapped back to a step by string match over the full
                    // array. With no match the step stays 0.
                    String item = array[position];

                    int step = 0;
                    if (loginType == 1) {
                        for (int i = 0; i < loginMethodTitles.length; i++) {
                            if (item.equals(loginMethodTitles[i])) {
                                step = i;
                            }
                        }
                    } else {
                        for (int i = 0; i < loginTypeTitles.length; i++) {
                            if (item.equals(loginTypeTitles[i])) {
                                step = i;
                            }
                        }
                    }
                    // postValue defers the change; the step observer then calls updateLoginForm
                    // with the new step.
                    viewModel.getStepLive().postValue(step);
                    // 消除update UI时toast的点击事件.
                    rootView.setTag(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.setTag(true);
                        }
                    }, 300);
                }
            });
        } else if (id == R.id.sendCodeTv) {
            // Logout mode sends to the stored mobile with a region that carries only its country
            // code; otherwise the typed phone and selectedRegion are used.
            if (loginType == 1) {
                Region region3 = new Region();
                region3.setCountryCode(UserCookies.getUserInfo().getMobileCode());
                viewModel.sendSms(UserCookies.getUserInfo().getMobile(), region3);
            } else {
                String phone = phoneEt.getText().toString().trim();
                viewModel.sendSms(phone, selectedRegion);
            }
            prepareCodeInput(verifyCodeEt, "1");
        } else if (id == R.id.switchAccountTv) {
            // Opens a new login screen in switching mode on top of this one, carrying
            // isAuthorized.
            startLogin(context, 2, isAuthorized);
        } else if (id == R.id.registerTv) {
            RegisterActivity.start(context, null);
            if (loginType == 2) {
                finish();
            }
        } else if (id == R.id.registerTv_1) {
            RegisterActivity.start(context, null);
            if (loginType == 2) {
                finish();
            }
        } else if (id == R.id.toGuestAccessTv) {
            // A logged-in user goes straight to the main screen and this one closes; otherwise a
            // visitor account is registered through the view model.
            if (UserCookies.isLoggedIn()) {
                MainActivity.launch(context, 0);
                finish();
            } else {
                viewModel.registerVisitor();
            }
        } else if (id == R.id.forgetTv) {
            // Logout mode opens reset without a number; otherwise the typed phone text is passed
            // on.
            if (loginType == 1) {
                PasswordForgetActivity.launchFromReset(context, false);
            } else {
                PasswordForgetActivity.launchWithPhone(context, phoneEt.getText().toString());
            }
        } else if (id == R.id.confirmTv) {
            UserInfo userInfo = null;
            // The branch rests on the label set by updateLoginForm. The call label opens the
            // verification screen with way type 2 and delivery method 1; any other label submits
            // the login.
            String btnStr = confirmTv.getText().toString();
            if (btnStr.equals(StringUtils2.getString(R.string.login_btn_get_via_call))) {
                if (loginType == 1) {
                    Region region = new Region();
                    region.setCountryCode(UserCookies.getUserInfo().getMobileCode());
                }

                openVerifyCode(2, 1, userInfo);
                return;
            }

            submitLogin();
        } else if (id == R.id.tv_via_sms) {
            if (loginType == 1) {
                Region region = new Region();
                region.setCountryCode(UserCookies.getUserInfo().getMobileCode());
            }
            // Opens the verification screen with delivery method 0 and no user info, so
            // openVerifyCode takes the phone from the stored mobile or the typed text.
            openVerifyCode(2, 0, null);
        } else if (id == R.id.countriesNameTv) {
            RegionActivity.startWithRegion(context, false, selectedRegion);
        } else if (id == R.id.ll_fendano_ex) {
            ExchangeClient exchangeClient = new ExchangeClient(this);
            // Starts exchange-app authorization; its callback goes through onOpenLoginResult into
            // handleOpenLoginResult.
            exchangeClient.startAuth("CLIENT_ID_PLACEHOLDER", (resultCode, message, bundle) -> onOpenLoginResult(resultCode, message, bundle));
        }
    }

    private void onOpenLoginResult(int resultCode, String message, Bundle bundle) {
        handleOpenLoginResult(resultCode, bundle);
    }

    /**
     * Submits as soon as the code field holds exactly four characters. Going from three to four
     * submits; deleting from five back to four submits again.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 4) {
                submitLogin();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Packs the phone, region, picked platform, way type, delivery method and user info into a
     * bean for the verification screen. The phone comes from userInfo when given, else from the
     * stored mobile in logout mode, else from the typed text.
     */
    private void openVerifyCode(int wayType, int deliveryMethod, UserInfo userInfo) {
        RegOrLoginBean bean = new RegOrLoginBean();
        bean.phone = userInfo != null ? userInfo.getMobile() : (loginType == 1 ? UserCookies.getUserInfo().getMobile() : phoneEt.getText().toString());
        bean.selectRegion = selectedRegion;
        bean.platformBean = platformBean;
        bean.wayType = wayType;
        bean.deliveryMethod = deliveryMethod;
        bean.userInfo = userInfo;
        GetVerificationCodeActivity.start(this, bean);
    }

    /**
     * Result code 2000 carries code and openid in the bundle and logs in through the view model.
     * 4003 shows a download prompt whose buttons only close it. Other codes are ignored.
     */
    private void handleOpenLoginResult(int resultCode, Bundle bundle) {
        switch (resultCode) {
            case 2000:
                // 解析返回数据.
                LoginReqBean reqBean = new LoginReqBean(bundle.getString("code"), bundle.getString("openid"));
                viewModel.loginExchange(reqBean);
                break;
            case 4003:
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.common_please_download),
                        StringUtils2.getString(R.string.common__please_download_no_app_tip),
                        StringUtils2.getString(R.string.common_ctrl_ok), null, new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;

            default:
                break;
        }
    }

    /**
     * Debounces validation. Every edit cancels the pending check and schedules a new one
     * checkDelayMillis later, so the check runs 2000 ms after the last edit. Example: edits at 0
     * ms and 1500 ms give one check at 3500 ms.
     */
    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (checkHandler.hasMessages(checkWhat)) {
                checkHandler.removeMessages(checkWhat);
            }
            checkHandler.sendEmptyMessageDelayed(checkWhat, checkDelayMillis);
        }
    };

    /**
     * Checks the trimmed phone against the current region. For country code "263" the text must
     * not start with 0, must start with 7 and be nine characters long: "712345678" passes, "71234"
     * shows a toast and fails. A leading 0 is stripped into the field and the call returns false.
     * That setText fires phoneWatcher, so the stripped number is checked again 2000 ms later.
     * Other regions, or none selected, accept any non-empty text. Empty text fails without a
     * toast.
     */
    private boolean isPhoneValid(String userPhone) {
        if (selectedRegion != null && "263".equals(selectedRegion.getCountryCode())) {
            if (userPhone.length() > 0) {
                // 号码以0开头，去除开头的0
                if (!userPhone.startsWith("0")) {
                    if (userPhone.startsWith("7")) {
                        if (userPhone.length() == 9) {
                            return true;
                        } else {
                            ToastUtil.showCustomToastText(StringUtils2
                                    .getString(R.string.register_login_txt_check_phone_content));
                        }
                    } else {
                        ToastUtil.showCustomToastText(StringUtils2
                                .getString(R.string.register_login_txt_check_phone_content));
                    }
                } else {
                    userPhone = userPhone.substring(1);
                    phoneEt.setText(userPhone);
                    phoneEt.setSelection(userPhone.length());
                }
            }
        } else {
            if (userPhone.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the debounced check on the looper of the thread that built the activity. A valid phone
     * enables send-code, confirm and via-SMS. An invalid one disables them and switches the
     * via-SMS text to the other colour.
     */
    @SuppressLint("HandlerLeak")
    private final Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case checkWhat:
                    if (isPhoneValid(phoneEt.getText().toString().trim())) {//有效的手机号可获取验证码
                        sendCodeTv.setClickable(true);
                        sendCodeTv.setEnabled(true);
                        confirmTv.setEnabled(true);
                        viaSmsTv.setEnabled(true);
                        viaSmsTv.setTextColor(getResources().getColor
                                (R.color.text_color_gray21));
                    } else {
                        sendCodeTv.setClickable(false);
                        sendCodeTv.setEnabled(false);
                        confirmTv.setEnabled(false);
                        viaSmsTv.setEnabled(false);
                        viaSmsTv.setTextColor(getResources().getColor(R
                                .color.text_color_8016AF9F));

                    }
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // 首页关闭
        finishOnEvent(LiveBusKey.LOGIN_TO_MAIN);

        // When the saved user has no country id, a region result also starts an IP lookup;
        // applyIpInfo then overwrites this region's fields.
        viewModel.getRegionLive().observe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;
                    countriesTv.setText("+" + selectedRegion.getCountryCode());
                    countriesNameTv.setText(selectedRegion.getCountryName());

                    if (StringUtils2.isEmpty(UserCookies.getUserInfo().getCountryId())) {
                        // 没有国家ID根据ip询问国家信息.
                        viewModel.checkIp();
                    }
                }
            }
        });

        // Result of the region picker opened from countriesNameTv; it replaces selectedRegion
        // without an IP lookup.
        LiveBus.get().subscribe(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;
                    countriesTv.setText("+" + selectedRegion.getCountryCode());
                    countriesNameTv.setText(selectedRegion.getCountryName());
                }
            }
        });

        viewModel.getStepLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer step) {
                updateLoginForm(step);
            }
        });

        viewModel.getTipLive().observe(this, tip -> showErrorDialog(tip));

        // The value is unboxed, so a null would throw. Zero restores the resend label and unlocks
        // the region and phone inputs. Any other value shows the seconds with a double-prime mark,
        // so 45 becomes 45″, and locks those inputs so the number cannot be edited during the
        // countdown.
        viewModel.getCountdownLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer leftSec) {
                if (leftSec == 0) {
                    sendCodeTv.setText(StringUtils2.getString(R.string.common_ctrl_resend_otp));
                    sendCodeTv.setClickable(true);
                    sendCodeTv.setEnabled(true);
                    countriesNameTv.setClickable(true);
                    countriesNameTv.setEnabled(true);
                    phoneEt.setClickable(true);
                    phoneEt.setEnabled(true);
                } else {
                    sendCodeTv.setText(leftSec + "\u2033");
                    sendCodeTv.setClickable(false);
                    sendCodeTv.setEnabled(false);
                    countriesNameTv.setClickable(false);
                    countriesNameTv.setEnabled(false);
                    phoneEt.setClickable(false);
                    phoneEt.setEnabled(false);
                }
            }
        });

        // Status 1 shows the exchange login row outside logout mode.
        viewModel.getSizeLiveData().observe(this, status -> updateFendanoVisibility(status));

        // A non-null user info is routed by its authorise status.
        viewModel.getUserInfoLive().observe(this, info -> handleAuthoriseStatus(info));

        viewModel.getPositionLiveData().observe(this, errorCode -> onErrorCode(errorCode));

        // 监听注册成功的返回
        LiveBus.get().subscribe(LiveBusKey.USER_REGISTER_SUCCESS, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String phone) {
                if (!TextUtils.isEmpty(phone)) {
                    if (loginType == 1) {
                        // Delivered while this screen lies in the background. A sign-up that logs
                        // in at once finishes it through LOGIN_TO_MAIN in the same pass, and then
                        // no second login screen is left behind the main screen.
                        new Handler().post(() -> {
                            if (!isFinishing()) startLogin(context, 2, isAuthorized);
                        });
                    } else if (loginType == 0) {
                        phoneEt.setText(phone);
                    }
                }
            }
        });

        // 登陆到不同设备 重登录
        LiveBus.get().subscribe(LiveBusKey.USER_LOGIN_ERROR, String[].class).observe(this, s -> showLoginError(s));

        // IP lookup results started by the region observer land here.
        viewModel.getIpInfoLive().observe(this, info -> applyIpInfo(info));
    }

    /**
     * A non-empty tip switches the form to the verification-code step and then shows the message;
     * both dialog buttons only close it.
     */
    private void showErrorDialog(String tip) {
        if (StringUtils2.isNotEmpty(tip)) {
            viewModel.getStepLive().postValue(1);
            DialogHelper.showMessageWithCallback(context, tip, new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Example: status 1 in mode 2 shows the row; status 1 in mode 1, or status 0 in any mode,
     * hides it. A null status would throw on unboxing.
     */
    private void updateFendanoVisibility(Integer status) {
        boolean showFendano = (status == 1) && (loginType == 0 || loginType == 2);
        fendanoExLayout.setVisibility(showFendano ? View.VISIBLE : View.GONE);
    }

    /**
     * Statuses 1 and 2 open the verification screen with way type 1, and statuses 3 and 4 with way
     * type 2, both passing the returned user info. Any other status disables confirm, then
     * completes the login.
     */
    private void handleAuthoriseStatus(UserInfo info) {
        if (info != null) {
            switch (info.getAuthoriseStatus()) {
                case 1:
                case 2:
                    openVerifyCode(1, 0, info);
                    break;
                case 3:
                case 4:
                    openVerifyCode(2, 0, info);
                    break;
                default:
                    confirmTv.setEnabled(false);
                    onLoginSuccess(info);
                    break;
            }
        }
    }

    /**
     * Only 20007 opens registration, passing the picked platform; other codes are ignored here.
     */
    private void onErrorCode(Integer errorCode) {
        if (errorCode == 20007) {// Need register first
            RegisterActivity.start(context, platformBean);
        }
    }

    /**
     * Expects the array to hold the user id at index 0 and the message at index 1. Both dialog
     * outcomes dismiss the dialog and hide loading; the entered password is not used here.
     */
    private void showLoginError(String[] s) {
        if (s != null) {
            LoginDialogBuilder builder = new LoginDialogBuilder(context).setUserId(s[0]).setContent(s[1]).setCallback(new LoginDialogBuilder.LoginDialogCallback() {

                @Override
                public void onSuccess(LoginDialogBuilder builder, String pwd) {
                    if (builder != null) {
                        builder.dismiss();
                    }
                    hideLoading();
                }

                @Override
                public void onCancel(LoginDialogBuilder builder) {
                    if (builder != null) {
                        builder.dismiss();
                    }
                    hideLoading();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Applies the lookup only when the country name and the prefix text from String.valueOf are
     * both non-empty. It edits selectedRegion in place and updates both region labels; the region
     * observer sets selectedRegion before it calls checkIp.
     */
    private void applyIpInfo(IpInfoBean info) {
        String country = info.getCountry();
        String mobilePrefix = String.valueOf(info.getMobilePrefix());

        if (StringUtils2.isNotEmpty(country) && StringUtils2.isNotEmpty(mobilePrefix)) {
            selectedRegion.setCountryId(info.getId());
            selectedRegion.setCountryCode(mobilePrefix);
            selectedRegion.setCountryName(country);

            countriesNameTv.setText(country);
            countriesTv.setText("+" + mobilePrefix);
        }
    }

    /**
     * Sends one login request chosen by mode and step, and is called by the confirm button and by
     * codeWatcher. Logout mode uses the stored mobile and a region holding only its country code,
     * for steps 0 and 1. Other modes use the typed phone or email and selectedRegion; step 2 logs
     * in by email and password. Any other step sends nothing.
     */
    private void submitLogin() {
        // 使用手机号和密码登录.
        String phone = phoneEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        String verifyCode = verifyCodeEt.getText().toString().trim();
        String email = emailEt.getText().toString().trim();

        if (loginType == 1) {
            Region region = new Region();
            region.setCountryCode(UserCookies.getUserInfo().getMobileCode());

            switch (viewModel.getStepLive().getValue()) {
                case 0: // Password.
                    viewModel.loginByPhonePassword(UserCookies.getUserInfo().getMobile(), password, region);
                    break;
                case 1: // Verify code.
                    viewModel.loginByPhoneSms(UserCookies.getUserInfo().getMobile(), verifyCode, region);
                    break;
                default:
                    break;
            }
        } else {
            switch (viewModel.getStepLive().getValue()) {
                case 0: // Password.
                    viewModel.loginByPhonePassword(phone, password, selectedRegion);
                    break;
                case 1: // Verify code.
                    viewModel.loginByPhoneSms(phone, verifyCode, selectedRegion);
                    break;
                case 2: // Email.
                    viewModel.loginByEmail(email, password, "6");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the connection, stores the user and switches the database to its id before opening
     * the main screen with the payment data. It then posts LOGIN_TO_MAIN, which closes login
     * screens registered through finishOnEvent, hides loading and finishes this one. userInfo must
     * be non-null, since getUserId is read from it.
     */
    private void onLoginSuccess(@Nullable UserInfo userInfo) {
        // 这里重启IM并保存用户资料.
        PacketSender.startConnect();
        UserCookies.getInstance().setUserInfo(userInfo);
        DbManager.switchDb(userInfo.getUserId());

        // 进入首页.
        MainActivity.launch(context, 0, payData);

        LiveBus.get().post(LiveBusKey.LOGIN_TO_MAIN, true);
        DialogHelper.hideLoading();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending phone check so it cannot run against the views of a destroyed screen.
        checkHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must stay a compile-time constant, since checkHandler uses it as a case label.
     */
    private final int checkWhat = 1;
    private final int checkDelayMillis = 2000;


    /**
     * Results returning to this screen are also passed to the exchange client's static handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exchange login activity result callback.
        ExchangeClient.onActivityResult(requestCode, resultCode, data);
    }
}
