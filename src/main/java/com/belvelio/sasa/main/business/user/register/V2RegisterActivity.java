/*
 * Drives a sign-up screen that collects a name, a phone number and a region, checks the phone
 * number a short while after typing stops, and passes the data to GetVerificationCodeActivity to
 * obtain a code. A third-party platform can arrive through the intent or through the platform
 * callback; once platformBean is set, sending a code and registering take the OAuth branches
 * instead of the phone-only ones. The view model feeds the screen through LiveData: a default
 * region, IP-based region details, a size signal that starts registration, an OAuth result code,
 * error text, and the logged-in or registered user. Both success paths end in onLoginSuccess,
 * which sets up the session, opens MainActivity and finishes this activity.
 */
package com.belvelio.sasa.main.business.user.register;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.common.view.GetCodeTextView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.login.LoginActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

/**
 * Description：注册界面
 */
public class V2RegisterActivity<T extends RegisterViewModel> extends AbsLifecycleActivity<RegisterViewModel> {

    TextView titleNameView, thirdAuthTitleView, thirdAuthContentView, countryNameView, countryCodeView, termsView, tipsView, privacyPolicyView, viaSmsView;

    EditText phoneEdit, verifyCodeEdit,nameEdit;

    GetCodeTextView sendCodeView;

    TextView confirmView;

    RelativeLayout rootLayout, phoneLayout;

    View registerLayout, thirdAuthLayout;

    ImageView titleLeftIcon, googleIcon, facebookIcon, tipsThirdIcon, tipsMobileIcon, thirdAuthIcon;
    private CheckBox termsCheckBox;

    /**
     * Region used for validation and for the verification request. It is replaced by the
     * default-region and region-picker observers, and applyIpInfo changes its fields in place.
     */
    Region selectedRegion;

    /**
     * Captured when the send-code or confirm button is clicked. They are read later by the size
     * observer and by OAuth result 3, so they hold whatever was typed at the last of those clicks.
     */
    private String phoneNumber, verifyCode;

    /**
     * Null for a plain phone sign-up. It is set from the "third" extra or from the platform
     * callback, and a non-null value switches sending codes and registering to their OAuth
     * variants.
     */
    PlatformBean platformBean;


    /**
     * Puts the platform under the key "third", which onCreate reads back with
     * getSerializableExtra; the bean must be Serializable for this to work.
     */
    public static void start(Context context, PlatformBean platformBean) {
        Intent intent = new Intent(context, V2RegisterActivity.class);
        intent.putExtra("third", platformBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //国家默认值 津巴布韦
        selectedRegion = new Region();
        // A fixed region (code 263, name Zimbabwe) exists before any view-model data arrives, so
        // isPhoneValid and goToVerifyCode have a country code to read from the start.
        selectedRegion.setCountryId("53");
        selectedRegion.setCountryCode("263");
        selectedRegion.setCountryName("Zimbabwe");
        selectedRegion.setStatus(1);
        selectedRegion.setType(0);
        setContentView(R.layout.activity_user_register_v2);
        // Read before initViews, because initViews decides whether to show the third-party UI from
        // this value. It is null when the activity is started without the extra.
        platformBean = (PlatformBean) getIntent().getSerializableExtra("third");
        initViews();
        // 注册授权回调
        registerPlatformCallback();
        UserLayoutUtil.adjustHeaderLayout(this);
        // Runs last. Its result reaches the getRegion observer, which replaces selectedRegion and
        // then starts the IP lookup.
        viewModel.loadDefaultRegion(0);
    }



    /**
     * Puts the screen into third-party mode. It sets the auth title, hides both the register and
     * auth layouts, and fills the icon and texts from the platform type. Type 1 selects the google
     * name and icon and type 2 the facebook ones; any other type leaves the name empty and passes
     * resource id 0.
     */
    private void updateThirdAuthUi(PlatformBean platformBean) {
        titleNameView.setText(StringUtils2.getString(R.string.register_txt_auth_title));
        thirdAuthLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        String thirdName = "";
        int resId = 0;
        if (platformBean.getType() == 1) {
            thirdName = StringUtils2.getString(R.string.common_txt_third_name_google);
            resId = R.drawable.common_icon_google_circle;
        } else if (platformBean.getType() == 2) {
            thirdName = StringUtils2.getString(R.string.common_txt_third_name_facebook);
            resId = R.drawable.common_icon_facebook_circle;
        }
        thirdAuthIcon.setImageResource(resId);
        thirdAuthTitleView.setText(StringUtils2.formatString(R.string.register_txt_auth_info_title, new Object[]{thirdName}));
        thirdAuthContentView.setText(StringUtils2.getString(R.string.register_txt_auth_info_content));
    }

    /**
     * Binds every view, wires the click and text listeners, and builds the terms text with its
     * clickable privacy-policy link. It must run after setContentView and after platformBean is
     * read.
     */
    private void initViews() {
        titleLeftIcon = findViewById(R.id.titleLeftTv);
        titleNameView = findViewById(R.id.titleNameTv);
        registerLayout = findViewById(R.id.registerLL);
        thirdAuthLayout = findViewById(R.id.thirdAuthLL);
        googleIcon = findViewById(R.id.googleIv);
        facebookIcon = findViewById(R.id.facebookIv);
        tipsThirdIcon = findViewById(R.id.tips4ThirdIv);
        tipsMobileIcon = findViewById(R.id.tips4MobileIv);
        thirdAuthIcon = findViewById(R.id.thirdAuthIv);
        thirdAuthTitleView = findViewById(R.id.thirdAuthTitleTv);
        thirdAuthContentView = findViewById(R.id.thirdAuthContentTv);
        nameEdit=findViewById(R.id.et_name);
        countryCodeView = findViewById(R.id.countriesTv);
        countryNameView = findViewById(R.id.countriesNameTv);
        phoneEdit = findViewById(R.id.phoneEt);
        phoneLayout = findViewById(R.id.userVerifyPhoneLL);
        verifyCodeEdit = findViewById(R.id.verifyCodeEt);
        sendCodeView = findViewById(R.id.sendCodeTv);
        sendCodeView.setAboutEditText(phoneEdit);
        termsView = findViewById(R.id.termsTv);
        tipsView = findViewById(R.id.tipsTv);
        privacyPolicyView = findViewById(R.id.privacyPolicyTv);
        confirmView = findViewById(R.id.confirmTv);
        viaSmsView = findViewById(R.id.tv_via_sms);
        rootLayout = findViewById(R.id.rootView);
        termsCheckBox = findViewById(R.id.cb_term);
        UserLayoutUtil.keepFocusedViewVisible(rootLayout, confirmView);

        // Each edit restarts the delayed phone check in checkHandler, so confirm and via-SMS
        // follow the typed number.
        phoneEdit.addTextChangedListener(phoneWatcher);

        titleNameView.setText(StringUtils2.getString(R.string.login_txt_sign_up));
        // All three sections start hidden and confirm starts disabled. Confirm becomes enabled
        // only after the delayed check accepts the phone number.
        registerLayout.setVisibility(View.GONE);
        thirdAuthLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        confirmView.setEnabled(false);

        // Third-party mode from the intent is applied here. Mode chosen later arrives through the
        // platform callback instead.
        if (platformBean != null) {
            updateThirdAuthUi(platformBean);
        }

        titleLeftIcon.setOnClickListener(this);
        googleIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        tipsThirdIcon.setOnClickListener(this);
        tipsMobileIcon.setOnClickListener(this);
        titleLeftIcon.setOnClickListener(this);
        termsView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        countryNameView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        viaSmsView.setOnClickListener(this);
        findViewById(R.id.titleNameTv).setOnClickListener(this);
        findViewById(R.id.toLoginTv).setOnClickListener(this);

        String termsText = StringUtils2.getString(R.string.login_txt_tapping_verify_means_you_agree_to_terms_privacy_policy) +" ";
        String termsPolicyText = StringUtils2.getString(R.string.login_txt_privacy_policy);
        // The link covers only the policy part of the text. For example, a 40-character terms
        // string (including the added space) followed by a 14-character policy string gives a span
        // from 40 to 54.
        SpannableString ss = new SpannableString(termsText + termsPolicyText);
        ClickableLinkSpan policyLink = new ClickableLinkSpan(V2RegisterActivity.this, null,
                new ClickableLinkSpan.SpanClickListener() {

                    @Override
                    public void onClickTexpSpan(Object tag) {
                        WebViewActivity.open(activity, WebParamsBuilder
                                .getInstance()
                                .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                                .setLoadUrl(AppConfig.videoCacheDir));
                    }
                });
        ss.setSpan(policyLink, termsText.length(), termsText.length() + termsPolicyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        termsView.setText(ss);
        // LinkMovementMethod is what makes the ClickableLinkSpan respond to taps. A transparent
        // highlight keeps the link from being tinted while it is pressed.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setHighlightColor(Color.TRANSPARENT);



        termsView.setOnClickListener(this);
        termsCheckBox.setOnCheckedChangeListener(V2RegisterActivity::onTermsChecked);
    }

    //"cb_term" 隐私政策选项变化监听
    private static void onTermsChecked(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * @description 进入发送验证码页面
     */
    private void goToVerifyCode(int deliveryMethod) {
        // All four conditions must hold: a non-blank phone, a name that StringUtils2.isValidName
        // accepts, a non-empty country code, and a ticked terms box. Any failure shows the same
        // single toast and stops there.
        boolean result = phoneEdit.getText().toString().trim().length() > 0;
        result = result && StringUtils2.isValidName(nameEdit.getText().toString());
        result = result && !TextUtils.isEmpty(selectedRegion.getCountryCode());
        result = result && termsCheckBox.isChecked();

        if (!result) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_input_name_phone_enter));
            return;
        }

        RegOrLoginBean bean = new RegOrLoginBean();
        // The phone is stored untrimmed here, even though the check above trims it. Its format is
        // checked only by the delayed check, which controls whether the buttons are enabled.
        bean.phone = phoneEdit.getText().toString();
        bean.nickName=nameEdit.getText().toString();
        bean.selectRegion = selectedRegion;
        bean.platformBean = platformBean;
        bean.wayType = 1;
        // The caller picks the method: the confirm button passes 1 and the via-SMS text passes 0.
        // wayType is always 1 on this screen.
        bean.deliveryMethod = deliveryMethod;
        GetVerificationCodeActivity.start(this, bean);
    }

    /**
     * Only region code "263" gets a format check; any other region accepts any non-empty number.
     * Examples: "771234567" starts with 7 and has 9 digits, so it returns true. "71234567" is too
     * short and "812345678" starts with 8, so both show a toast and return false. An empty string
     * returns false with no toast.
     */
    private boolean isPhoneValid(String phone) {
        if (selectedRegion.getCountryCode().equals("263")) {
            if (phone.length() > 0) {
                String s = phone.substring(0, 1);
                if (s.equals("0")) {
                    // A leading 0 is removed by rewriting the field, and false is returned. The
                    // rewrite fires the watcher again, so "0771234567" becomes "771234567", which
                    // the next delayed check accepts.
                    String newPhone = phone.substring(1);
                    phoneEdit.setText(newPhone);
                    phoneEdit.setSelection(newPhone.length());
                } else if (!s.equals("7")) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                    return false;
                } else {
                    if (phone.length() != 9) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                        return false;
                    }
                    return true;
                }
            }
            return false;
        } else {
            if (phone.length() > 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The title back icon and the title text both close the screen. The other ids start
        // sending a code, go to verification, open the region picker, open the policy page, start
        // third-party auth, show tips, switch to login, or enter the app as a guest.
        int id = v.getId();

        if (id == R.id.titleLeftTv || id == R.id.titleNameTv) {
            finish();
        }else if (id == R.id.sendCodeTv) {
            phoneNumber = phoneEdit.getText().toString();
            // The inherited sendVerifyCode gets "0" without a platform and "6" with one.
            sendVerifyCode(verifyCodeEdit, platformBean == null ? "0" : "6");
        } else if (id == R.id.confirmTv) {
            // The number and code are captured here so that the size observer and OAuth result 3
            // can use them later. The via-SMS branch does not refresh them.
            phoneNumber = phoneEdit.getText().toString();
            verifyCode = verifyCodeEdit.getText().toString();
            goToVerifyCode(1);
        } else if (id == R.id.tv_via_sms) {
            goToVerifyCode(0);
        }   else if (id == R.id.countriesNameTv) {
            // The chosen region comes back through the LiveBus COMMON_SELECT_REGION_RESULT
            // observer in observeViewModel.
            RegionActivity.startWithRegion(activity, false, selectedRegion);
        } else if (id == R.id.privacyPolicyTv || id == R.id.tipsTv || id == R.id.termsTv) {// 隐私政策
            WebViewActivity.open(activity, WebParamsBuilder
                    .getInstance()
                    .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                    .setLoadUrl(AppConfig.videoCacheDir));
        } else if (id == R.id.googleIv) {
            startThirdAuth(1);
        } else if (id == R.id.facebookIv) {
            startThirdAuth(2);
        } else if (id == R.id.tips4ThirdIv) {
            showTipDialog(StringUtils2.getString(R.string.register_txt_with_third_dialog_title), StringUtils2.getString(R.string.register_txt_with_third_dialog_content));
        } else if (id == R.id.tips4MobileIv) {
            showTipDialog(StringUtils2.getString(R.string.register_txt_with_mobile_dialog_title), StringUtils2.getString(R.string.register_txt_with_mobile_dialog_content));
        } else if (id == R.id.toLoginTv) {
            // Opens login and finishes this screen, so back from login does not return here.
            LoginActivity.startLogin(this, 2);
            finish();
        } else if (id == R.id.toGuestAccessTv) {
            // A user who is already logged in goes straight to MainActivity. Otherwise the view
            // model registers a visitor, and a resulting user would arrive through the login or
            // registration observers.
            if (UserCookies.isLoggedIn()) {
                MainActivity.launch(activity, 0);
                finish();
            } else {
                // 游客访问
                viewModel.registerVisitor();
            }
        }
    }

    /**
     * Shows an information-only dialog: both buttons just dismiss it, and tapping outside does not
     * close it. The content view is adjusted between buildDialog and show, allowing up to 20
     * left-aligned lines for the longer tip texts.
     */
    public void showTipDialog(String title, String content) {
        ConfirmDialog customDialog = new ConfirmDialog(this);
        customDialog.setTitle(title);
        customDialog.setContent((CharSequence) content);
        customDialog.setOkText(StringUtils2.getString(R.string.register_txt_dialog_confirm));
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.buildDialog();
        customDialog.getContentView().setMaxLines(20);
        customDialog.getContentView().setGravity(Gravity.LEFT);
        customDialog.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Receives the default region requested in onCreate. A non-null region replaces
        // selectedRegion, is shown as "+code" and its name, and then starts the IP lookup whose
        // result goes to applyIpInfo.
        viewModel.getRegion().observe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;

                    countryCodeView.setText("+" + selectedRegion.getCountryCode());
                    countryNameView.setText(selectedRegion.getCountryName());

                    viewModel.checkIp();
                }
            }
        });

        // 选择区号返回
        LiveBus.getInstance().observe(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class)
                .observe(this, new Observer<Region>() {
                    @Override
                    public void onChanged(@Nullable Region region) {
                        // A region from the picker replaces selectedRegion and the labels, but
                        // unlike the default region it does not start an IP check.
                        if (region != null) {
                            selectedRegion = region;
                            countryCodeView.setText("+" + selectedRegion.getCountryCode());
                            countryNameView.setText(selectedRegion.getCountryName());
                        }
                    }
                });
        // Size 2 starts registration with the phoneNumber and verifyCode captured at the last
        // click. Size 1, and any other value, does nothing here.
        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer size) {

                if (size == 1) {

                } else if (size == 2) {

                    // With a platform, registration goes through OAuth. Otherwise the loading
                    // indicator is hidden and the phone registration also sends the typed name.
                    if (platformBean != null) {
                        // 第三方授权登录方式进入
                        viewModel.registerByOauth(phoneNumber, verifyCode, selectedRegion, platformBean);
                    } else {
                        // 手机号注册方式进入
                        DialogHelper.hideLoading();
                        viewModel.registerByPhoneV2(phoneNumber, verifyCode, selectedRegion,nameEdit.getText().toString(), platformBean);
                    }
                }
            }
        });

        // OAuth result codes go to handleBindResult.
        viewModel.getOauthResult().observe(this, this::handleBindResult);

        viewModel.getLoginUserInfo().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo userInfo) {
                onLoginSuccess(userInfo);
            }
        });

        viewModel.getErrorMessage().observe(this, error -> showErrorDialog(error));

        // After registration, the phone number is posted under USER_REGISTER_SUCCESS before
        // onLoginSuccess finishes the screen. Listeners therefore get the number captured at the
        // last send-code or confirm click.
        viewModel.getRegisteredUser().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo userInfo) {
                // 注册成功发送通知
                LiveBus.getInstance().post(LiveBusKey.USER_REGISTER_SUCCESS, phoneNumber);
                onLoginSuccess(userInfo);
            }
        });

        // The IP details may overwrite the country shown after the default region loads.
        viewModel.getIpInfo().observe(this, ipInfoBean -> {
            applyIpInfo(ipInfoBean);
        });
    }



    private void handleBindResult(Integer result) {
        // Result 1 shows a bind-success dialog whose login button calls loginByPlatform with true.
        // Result 2 shows a failure dialog whose buttons do nothing. Result 3 opens
        // RegisterInfoActivity with the region, phone, code and platform. Any other value is
        // ignored. Results 1 and 2 use platformBean only through its type, and result 1 expects it
        // to be set.
        if (result == 1) {
            // 授权登录成功
            String name = "";
            int resId = 0;
            if (platformBean.getType() == 1) {
                name = StringUtils2.getString(R.string.common_txt_third_name_google);
                resId = R.drawable.common_icon_bind_success_google;
            } else if (platformBean.getType() == 2) {
                name = StringUtils2.getString(R.string.common_txt_third_name_facebook);
                resId = R.drawable.common_icon_bind_success_facebook;
            }
            Dialog dialog = DialogHelper.showDialog(activity, resId,
                    StringUtils2.getString(R.string.register_txt_auth_link_success_title),
                    StringUtils2.formatString(R.string.register_txt_auth_link_success_content, new Object[]{name}),
                    StringUtils2.getString(R.string.login_btn_login),
                    "", new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            viewModel.loginByPlatform(platformBean, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            // Outside taps cannot dismiss the success dialog. Cancelling it with back goes to
            // onBindDialogCancel, which closes this screen instead of leaving it in auth mode.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(this::onBindDialogCancel);
        } else if (result == 2) {
            // 授权登录失败
            DialogHelper.showDialog(activity, 0,
                    StringUtils2.getString(R.string.register_txt_auth_link_fail_title),
                    StringUtils2.getString(R.string.register_txt_auth_link_fail_content),
                    StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (result == 3) {
            // 第三方授权没有绑定账户
            RegisterInfoActivity.start(activity, selectedRegion.getCountryCode(), phoneNumber, verifyCode, selectedRegion, platformBean);
            // Finishing after RegisterInfoActivity is opened takes this screen off the back stack,
            // so back from there does not return here.
            finish();

        }
    }

    /**
     * Cancelling the bind-success dialog finishes the activity without logging in.
     */
    private void onBindDialogCancel(DialogInterface dialogInterface) {
        finish();
    }





    /**
     * 统一接收 viewModel 弹窗错误信息
     */
    private void showErrorDialog(String msg) {
        // Blank messages are dropped without a dialog.
        if (StringUtils2.isNotBlank(msg)) {
            // Both callbacks are empty, so the dialog only informs the user and takes no further
            // action.
            DialogHelper.showMessageWithCallback(activity, msg, new DialogHelper.OkCancelCallback() {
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
     * Message code used only for the delayed phone check, so the check can be cancelled without
     * touching other messages.
     */
    private static final int messageWhat = 1;

    /**
     * Wait in milliseconds after the last edit before the phone number is checked.
     */
    private static final int inputDelayMs = 2000;

    // delay 2.0s检测是否合法手机号
    @SuppressLint("HandlerLeak")
    private final Handler checkHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the Handler is created while the activity is being
            // built. It therefore touches views directly. The number is trimmed before
            // isPhoneValid, so spaces around it do not affect the length rule.
            if (msg.what == messageWhat) {
                boolean phoneValid = isPhoneValid(phoneEdit.getText().toString().trim());
                // Confirm and via-SMS are enabled together, and via-SMS also switches between its
                // enabled and faded colours.
                confirmView.setEnabled(phoneValid);
                viaSmsView.setEnabled(phoneValid);
                if (phoneValid) {
                    viaSmsView.setTextColor(getResources().getColor(R.color.text_color_gray21));
                } else {
                    viaSmsView.setTextColor(getResources().getColor(R.color.text_color_8016AF9F));
                }
            }
        }
    };

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any pending check is dropped and a new one is scheduled, so only the last edit
            // counts. Edits at 0 s, 1.5 s and 3.0 s give a single check at 5.0 s.
            if (checkHandler.hasMessages(messageWhat)) {
                checkHandler.removeMessages(messageWhat);
            }
            checkHandler.sendEmptyMessageDelayed(messageWhat, inputDelayMs);
        }
    };

    /**
     * Updates the existing Region object in place, with id, code and name, instead of replacing
     * it. Any holder of that same object sees the change. If either the country or the prefix text
     * is empty, the region and labels are left as they were.
     */
    private void applyIpInfo(IpInfoBean ipInfoBean) {
        String country = ipInfoBean.getCountry();
        String mobilePrefix = String.valueOf(ipInfoBean.getMobilePrefix());
        if (TextUtils.isEmpty(country)) return;
        if (TextUtils.isEmpty(mobilePrefix)) return;
        selectedRegion.setCountryId(ipInfoBean.getId());
        selectedRegion.setCountryCode(mobilePrefix);
        selectedRegion.setCountryName(country);
        countryNameView.setText(country);
        countryCodeView.setText("+" + mobilePrefix);
    }

    /**
     * A null user is ignored. Otherwise the socket connection starts, the user is stored and the
     * database is switched to that user id before MainActivity opens. LOGIN_TO_MAIN is then
     * posted, loading is hidden, and this screen finishes.
     */
    private void onLoginSuccess(@Nullable UserInfo userInfo){
        if (null != userInfo) {
            // 进入应用页面,恢复socket连接
            PacketSender.startConnect();
            UserCookies.getInstance().setUserInfo(userInfo);
            //根据当前登录用户切换数据库
            DbManager.switchDb(userInfo.getUserId());
            MainActivity.launch(activity, 0);
            //登录完成,触发登录到主界面事件
            LiveBus.getInstance().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));
            DialogHelper.hideLoading();
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scroll actions are consumed here and never reach the default handling; all other events
        // are passed through.
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hooks this screen into the inherited third-party flow. Picking a platform shows loading.
     * Receiving the platform stores it, switches the UI to auth mode, and logs in with false,
     * while the other two callbacks only hide loading.
     */
    private void registerPlatformCallback() {
        updateThirdAuthCallback(new PlatformCallback() {
            @Override
            public void onSelected(int platform) {
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platformBean) {
                // The outer field is set so that later clicks and observers take the OAuth
                // branches. It is set before the login call so the result handlers can read it.
                V2RegisterActivity.this.platformBean = platformBean;
                updateThirdAuthUi(platformBean);
                viewModel.loginByPlatform(platformBean, false);
            }

            @Override
            public void onTextChanged(String phoneNumber) {
                DialogHelper.hideLoading();
            }

            @Override
            public void onReset() {
                DialogHelper.hideLoading();
            }
        });
    }
}
