/*
 * Collects the profile step of sign-up (gender, date of birth, user name, nickname, optional
 * referral code and agreement checkbox) for a RegOrLoginBean handed in through launch, then
 * finishes registration. Every input change funnels into updateSubmitEnabled, which gates the
 * submit button. Submitting sends the nickname and user name to the view model's content check.
 * When its size live data emits 10, fillBeanAndVerify copies the inputs into the bean and opens an
 * image captcha. After the captcha, registerType picks email verification, the OTP delivery
 * choice, or a direct registerUser call whose result reaches completeLogin through the register
 * live data.
 */
package com.belvelio.sasa.main.business.user.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bigkoo.pickerview.TimePickerView;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.dialog.LoginDialogBuilder;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterAppProfilesActivity extends AbsLifecycleActivity<GetVerificationCodeModel> {

    private TextView tvFemale;
    private EditText etDob;
    private TextView tvMale;

    private CheckBox checkboxInfo;
    private EditText etUserName;
    private EditText etNickName;
    private TextView etReferralCode;
    private TextView tvSubmit;

    /**
     * 0 means no gender has been chosen yet and keeps submit disabled; setGender writes 1 for male
     * and 2 for female.
     */
    private int gender=0;
    /**
     * Set only by the date picker, in MM-dd-yyyy form; it stays null until a date is picked, which
     * also keeps submit disabled.
     */
    private String birthday;

    /**
     * Bean carried through the sign-up chain; it is filled here and passed on to the next screen
     * or to registerUser.
     */
    private RegOrLoginBean regBean;

    /**
     * Passes the bean as a serializable extra under REG_OR_LOGIN_BEAN; onCreate reads it back and
     * dereferences it at once, so this screen must be started with a non-null bean.
     */
    public static void launch(Context context, RegOrLoginBean regOrLoginBean) {
        Intent intent = new Intent(context, RegisterAppProfilesActivity.class);
        intent.putExtra("REG_OR_LOGIN_BEAN", regOrLoginBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_register_app_profiles);
        tvMale = findViewById(R.id.tv_male);
        etDob = findViewById(R.id.et_dob);
        tvFemale = findViewById(R.id.tv_female);
        tvSubmit = findViewById(R.id.tv_submit);
        etNickName = findViewById(R.id.et_nick_name);
        etUserName = findViewById(R.id.et_user_name);
        checkboxInfo = findViewById(R.id.checkbox_info);
        etReferralCode = findViewById(R.id.et_referral_code);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        TextView tvAgreement = findViewById(R.id.tv_agreement);

        // Date and user name share one watcher; picking a date sets etDob's text, which fires it
        // and re-checks the submit button.
        etDob.addTextChangedListener(nameWatcher);
        etUserName.addTextChangedListener(nameWatcher);
        checkboxInfo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            RegisterAppProfilesActivity.this.onCheckChanged(buttonView, isChecked);
        });

        tvTitle.setText(StringUtils2.getString(R.string.text_add_profiles));
        tvTitleDs.setText(StringUtils2.getString(R.string.text_add_profiles_ds));
        regBean = (RegOrLoginBean) getIntent().getSerializableExtra("REG_OR_LOGIN_BEAN");
        SpannableString spannableString = new SpannableString(StringUtils2.getString(R.string.text_signing_up_tip));
        ClickableLinkSpan linkSpan1 = new ClickableLinkSpan(this, null, o -> RegisterAppProfilesActivity.this.onTermsLinkClick(o));
        // The spans use fixed character offsets into text_signing_up_tip: 31 to 43 opens the terms
        // and 48 to the end opens the privacy policy, so they depend on the exact wording of that
        // string resource.
        spannableString.setSpan(linkSpan1, 31, 43, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableLinkSpan linkSpan2 = new ClickableLinkSpan(this, null, o -> RegisterAppProfilesActivity.this.onPrivacyLinkClick(o));
        spannableString.setSpan(linkSpan2, 48, StringUtils2.getString(R.string.text_signing_up_tip).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvAgreement.setText(spannableString);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link from drawing a colored box when it is tapped.
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setOnClickListener(this);
        // Prefills the nickname carried over from the previous step, for example the name typed on
        // the email screen.
        etNickName.setText(regBean.nickName);
    }

    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Always reads the user name field, whichever watched field changed.
            String temp = etUserName.getText().toString().trim();
            // At 20 or more trimmed characters the user only gets a toast; the input is not cut
            // and submit can still be enabled.
            if (temp.length() >= 20) {
                ToastUtil.showToastRes(R.string.text_user_name_length_tip);
            }
            updateSubmitEnabled();
        }
    };

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitEnabled();
    }

    private void onTermsLinkClick(Object o) {
        openTermsOfUse();
    }

    private void onPrivacyLinkClick(Object o) {
        openPrivacyPolicy();
    }

    /**打开隐私协议*/
    public void openPrivacyPolicy() {
        WebViewActivity.open(activity, WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy)).setLoadUrl(AppConfig.videoCacheDir));
    }

    /**打开使用协议*/
    public void openTermsOfUse() {
        WebViewActivity.open(activity, WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.text_terms_of_use)).setLoadUrl(AppConfig.fileCacheDir));
    }

    /**
     * Single click handler for this screen's views, dispatched by view id; the submit branch can
     * only fire once updateSubmitEnabled has enabled tvSubmit.
     */
    public void onSingUpProfileClick(View v) {
        if (v.getId() == R.id.tv_male) {
            setGender(true, false);
        } else if (v.getId() == R.id.tv_female) {
            setGender(false, true);

        } else if (v.getId() == R.id.iv_annotate_1) {
            showMessage(StringUtils2.getString(R.string.text_user_name_tip));
        } else if (v.getId() == R.id.iv_annotate_2) {
            showMessage(StringUtils2.getString(R.string.text_refer_code_tip));
        } else if (v.getId() == R.id.et_dob) {
            showDatePicker();
        } else if (v.getId() == R.id.tv_submit) {
            submit();
        }
    }

    private void setGender(boolean male,boolean female)
    {
        // The two callers pass (true, false) or (false, true), giving 1 for male and 2 for female;
        // any other pair would also map to 2.
        gender=male&&!female?1:2;
        tvMale.setSelected(male);
        tvFemale.setSelected(female);

        // The selected option is shown bold in color_main and the other in plain color_A5ABC0.
        tvMale.setTypeface(male?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        tvFemale.setTypeface(female?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        tvMale.setTextColor(getResources().getColor(male?R.color.color_main:R.color.color_A5ABC0));
        tvFemale.setTextColor(getResources().getColor(female?R.color.color_main:R.color.color_A5ABC0));
        updateSubmitEnabled();
    }

    /**
     * Info dialog with only an OK button; both callbacks are empty, so it just closes.
     */
    public void showMessage(String message) {
        DialogHelper.showDialog(activity,
                0,
                StringUtils2.getString(R.string.live_common_waiting_instructions),
                message,
                StringUtils2.getString(R.string.button_ok),
                null,
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    private void showDatePicker() {
        // The keyboard is hidden first so it does not cover the picker.
        hideKeyboard();

        Calendar c = Calendar.getInstance();
        c.get(Calendar.YEAR);

        // The picker shows only year, month and day, with blank unit labels, and its range ends at
        // the current time, so a future birthday cannot be chosen.
        TimePickerView pvTime = new TimePickerView.Builder(this, (date, v) -> {
            RegisterAppProfilesActivity.this.onDateSet(date, v);
        }).setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm)).
                setType(new boolean[]{true, true, true, false, false, false}).
                setLabel("", "", "", "", "", "").
                setRangDate(null, c)
                .build();
        pvTime.show();
    }

    private void onDateSet(Date date, View v) {
        // For 5 March 2001 this gives 03-05-2001; the same string is shown in the field and later
        // stored in regBean.birthday.
        birthday = new SimpleDateFormat("MM-dd-yyyy").format(date);
        etDob.setText(birthday);
    }


    /**
     * Submit needs a non-blank user name, a chosen gender, a picked birthday and the agreement
     * checked; the nickname and referral code are not required.
     */
    private void updateSubmitEnabled() {
        boolean enabled = etUserName.getText().toString().trim().length() > 0
                && gender!=0
                && StringUtils2.isNotEmpty(birthday)
                && checkboxInfo.isChecked();
        tvSubmit.setEnabled(enabled);
    }

    private void submit() {
        // All-digit user names are refused before the content check is requested.
        if (StringUtils2.isPureNumber(etUserName.getText().toString())) {
            ToastUtil.showToastRes(R.string.text_It_can_be_pure_numbers);
            return;
        }
        if (StringUtils2.isNotEmpty(etReferralCode.getText().toString())) {
            regBean.inviteBy=Long.parseLong(etReferralCode.getText().toString());
        }
        // Nickname and user name are checked together, joined by a space; the 10 is the value the
        // size observer waits for before fillBeanAndVerify runs.
        viewModel.checkContent(etNickName.getText().toString()+" "+etUserName.getText().toString(),10);
    }


    /**
     * Repeats submit's all-digit and referral checks, then copies gender, user name, birthday and
     * nickname into regBean before the captcha.
     */
    private void fillBeanAndVerify() {
        if (StringUtils2.isPureNumber(etUserName.getText().toString())) {
            ToastUtil.showToastRes(R.string.text_It_can_be_pure_numbers);
            return;
        }
        if (StringUtils2.isNotEmpty(etReferralCode.getText().toString())) {
            regBean.inviteBy=Long.parseLong(etReferralCode.getText().toString());
        }
        regBean.gender=gender;
        regBean.userName=etUserName.getText().toString();
        regBean.birthday=birthday;
        regBean.nickName=etNickName.getText().toString();
        showCaptchaDialog();
    }


    private void showCaptchaDialog() {
        new LoginDialogBuilder(activity)
                .setDeviceId(DeviceUtils.getDeviceId())
                .setContent(StringUtils2.getString(R.string.text_image_verification_code))
                .setCallback(new LoginDialogBuilder.LoginDialogCallback() {
                    @Override
                    public void onSuccess(LoginDialogBuilder builder, String verify) {
                        // The dialog is dismissed and the keyboard hidden before routing on
                        // registerType.
                        if (builder != null) {
                            builder.dismiss();
                        }
                        hideKeyboard();
                        // 6 is set by the email sign-up screen and leads to email verification; 7
                        // leads to choosing how to get the OTP; every other type registers at
                        // once, and the result comes back through getRegisterResult.
                        switch (regBean.registerType){
                            case 6:
                                RegisterVerifyEmailActivity.launch(activity, regBean);
                                break;
                            case 7:
                                RegisterGetOtpWayActivity.launch(activity, regBean);
                                break;
                            default:
                                viewModel.registerUser(regBean);
                                break;
                        }

                    }

                    @Override
                    public void onCancel(LoginDialogBuilder builder) {
                        if (builder != null) {
                            builder.dismiss();
                        }
                        hideKeyboard();
                    }
                })
                .create()
                .show();
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();

       // Result of registerUser; it completes login with login type 3.
       viewModel.getRegisterResult().observe(this, userInfo -> RegisterAppProfilesActivity.this.onUserInfoLoaded(userInfo));

        viewModel.getSizeLiveData().observe(this, new Observer<Integer>(){
            @Override
            public void onChanged(@Nullable Integer integer) {
                onIntChanged(integer);
            }
        
            public void onIntChanged(Integer integer) {
                // Only the value 10, the one passed with checkContent, moves on to the captcha
                // step; other values are ignored.
                if (10 == integer) {
                    fillBeanAndVerify();
                }
            }
        });
    }




    private void onUserInfoLoaded(UserInfo userInfo) {
        completeLogin(userInfo, 3);
    }


    /**
     * A null user leaves everything unchanged and this screen open.
     */
    private void completeLogin(@Nullable UserInfo userInfo,int loginType) {
        if (userInfo != null) {
            // Clears the activity stack before the socket, the user cache and the per-user
            // database are set up and MainActivity is launched.
            ActivityStack.getInstance().finishAll();

            //连接Socket
            PacketSender.startConnect();

            //缓存用户信息
            UserCookies.getInstance().setUserInfo(userInfo);

            // Switches to the database keyed by the new user's id.
            DbManager.switchDb(userInfo.getUserId());

            //主界面
            MainActivity.launch(activity,loginType);

            // Notifies LOGIN_TO_MAIN listeners, then hides the loading dialog and closes this
            // screen.
            LiveBus.getInstance().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));
            DialogHelper.hideLoading();
            finish();
        }
    }
}
