/*
 * Collects a phone number and country code and opens GetVerificationCodeActivity for SMS or call
 * delivery, both for reset by phone (wayType 3) and for changing or linking a mobile (any other
 * wayType). The region starts with built-in values. The view model's default region, IP lookup
 * data applied on top of it, or a choice returned from RegionActivity over LiveBus can then
 * replace it. Typing is debounced through PhoneHandler: each edit cancels the pending check
 * message and posts a new one 2 seconds later, while a region choice posts it at once. The check
 * runs checkPhone and sets the enabled state of both delivery buttons, and onDestroy drops any
 * pending message.
 */
package com.belvelio.sasa.main.business.user.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

import java.lang.ref.WeakReference;

public class PasswordForgetPhoneActivity extends AbsLifecycleActivity<RegisterViewModel> {

    private TextView countryText;
    private EditText phoneInput;
    private TextView smsText;
    private TextView callText;
    private View phoneLine;

    /**
     * Shared by onForgetPhoneClick, checkPhone and the region observers; its country code decides
     * which validation checkPhone applies.
     */
    private Region selectedRegion;
    /**
     * This is the same value as the literal 1 used when posting and handling messages elsewhere in
     * this class.
     */
    private final int checkPhoneMessage = 1;
    private int wayType;
    /**
     * The handler holds the activity weakly, so a delayed message cannot keep a destroyed screen
     * alive.
     */
    private final PhoneHandler handler = new PhoneHandler(this);

    public static void start(Context context, int wayType) {
        context.startActivity(new Intent(context, PasswordForgetPhoneActivity.class).putExtra("WAY_TYPE", wayType));
    }

    public static void start(Context context, int wayType, int tagging) {
        context.startActivity(new Intent(context, PasswordForgetPhoneActivity.class).putExtra("WAY_TYPE", wayType).putExtra("TAGGING", tagging));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_password_forget_phone);

        selectedRegion = new Region();
        selectedRegion.setCountryId("53");
        selectedRegion.setCountryCode("263");
        selectedRegion.setCountryName("Zimbabwe");
        selectedRegion.setStatus(1);
        selectedRegion.setType(0);

        // Defaults to 0 when absent, which takes the change-or-link branch below.
        wayType = getIntent().getIntExtra("WAY_TYPE", 0);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        countryText = findViewById(R.id.tv_country);
        phoneInput = findViewById(R.id.et_phone_number);
        smsText = findViewById(R.id.tv_via_sms);
        callText = findViewById(R.id.tv_via_call);
        phoneLine = findViewById(R.id.phoneLine);

        // The watcher is attached before any prefill, so the setText below schedules a check.
        phoneInput.addTextChangedListener(phoneWatcher);


        tvTitle.setText(StringUtils2.getString(wayType == 3 ? R.string.text_reset_via_phone_number : R.string.me_txt_change_mobile));
        if (wayType == 3) {
            int tagging = getIntent().getIntExtra("TAGGING", 0);
            if (tagging == 1 && StringUtils2.isNotEmpty(UserCookies.getUserInfo().getMobile())) {
                selectedRegion.setCountryCode(UserCookies.getUserInfo().getMobileCode());
                countryText.setText("+" + UserCookies.getUserInfo().getMobileCode());
                phoneInput.setText(UserCookies.getUserInfo().getMobile());
                // Cancels the check the prefill just scheduled, so the buttons enabled next are
                // not overwritten by a later checkPhone result.
                handler.removeMessages(checkPhoneMessage);
                countryText.setEnabled(false);
                phoneInput.setEnabled(false);
                smsText.setEnabled(true);
                callText.setEnabled(true);
            }

            tvTitle.setText(StringUtils2.getString(R.string.text_reset_via_phone_number));
            tvTitleDs.setText(StringUtils2.getString(R.string.text_reset_via_phone_number_ds));
        } else {
            if (StringUtils2.isNotEmpty(UserCookies.getUserInfo().getMobile())) {
                tvTitle.setText(StringUtils2.getString(R.string.me_txt_change_mobile));
                String verifyTip = StringUtils2.getString(R.string.text_verify_current_mobile) + "+" + UserCookies.getUserInfo().getMobileCode() + " " + UserCookies.getUserInfo().getMobile();
                SpannableString ss = new SpannableString(verifyTip);
                // The clickable span runs from index 16 to the end of verifyTip.
                ss.setSpan(new ClickableLinkSpan(this, null, clickView -> onVerifyLinkClick(clickView)),
                        16, verifyTip.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvTitleDs.setHighlightColor(Color.TRANSPARENT);
                tvTitleDs.setMovementMethod(LinkMovementMethod.getInstance());
                tvTitleDs.setText(ss);
            } else {
                tvTitle.setText(StringUtils2.getString(R.string.text_link_mobile_number));
                tvTitleDs.setText(StringUtils2.getString(R.string.otp_link_please_enter_the_mobile_phone_number_to_link));
            }
        }

        // A locked, prefilled number loads no default region, so selectedRegion keeps the built-in
        // values apart from the user's saved mobile code.
        if (phoneInput.isEnabled()) {
            viewModel.loadDefaultRegion(wayType == 3 ? 0 : 1);
        }

        // The underline takes the main color while the field has focus and a neutral color
        // otherwise.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneLine.setBackgroundResource(R.color.color_main);
                } else {
                    phoneLine.setBackgroundResource(R.color.color_E3E6EF);
                }
            }
        });
    }

    public void onForgetPhoneClick(View view) {
        if (view.getId() == R.id.tv_country) {
            // The chosen region comes back through COMMON_SELECT_REGION_RESULT and is handled by
            // onRegionSelected.
            RegionActivity.startWithRegion(activity, false, selectedRegion);
        } else if (view.getId() == R.id.tv_via_sms || view.getId() == R.id.tv_via_call) {
            RegOrLoginBean regOrLoginBean = new RegOrLoginBean();
            regOrLoginBean.phone = phoneInput.getText().toString();
            regOrLoginBean.selectRegion = selectedRegion;
            regOrLoginBean.oldMobileNumber = UserCookies.getUserInfo().getMobile();
            regOrLoginBean.wayType = wayType;
            // Tapping SMS gives deliveryMethod 0, and tapping call gives 1.
            regOrLoginBean.deliveryMethod = view.getId() == R.id.tv_via_sms ? 0 : 1;

            GetVerificationCodeActivity.start(this, regOrLoginBean);
        }
    }

    /**
     * For code 263 the number must start with 7 and be exactly 9 characters long. A leading 0 is
     * stripped from the field and returns false, and any other start or length shows a toast.
     * Example: 0771234567 becomes 771234567, whose own edit triggers another delayed check that
     * then passes. For any other code, all non-empty input passes.
     */
    private boolean checkPhone(String phoneNumber) {
        if (selectedRegion.getCountryCode().equals("263")) {
            if (phoneNumber.length() > 0) {
                if (phoneNumber.startsWith("0")) {
                    // 去掉开头的0后重新填入
                    String trimmed = phoneNumber.substring(1);
                    // setText fires the text watcher, which reschedules the check for the trimmed
                    // value.
                    phoneInput.setText(trimmed);
                    phoneInput.setSelection(trimmed.length());
                } else if (phoneNumber.startsWith("7")) {
                    if (phoneNumber.length() == 9) {
                        return true;
                    } else {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                    }
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                }
            }

            // Empty input also ends here, with no toast.
            return false;
        } else {
            return phoneNumber.length() > 0;
        }
    }

    private static void onVerifyLinkClick(Object clickView) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending check so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The default region arrives first, and its handler then asks for IP info, which arrives
        // through the second observer.
        viewModel.getRegion().observe(this, this::onRegionChanged);
        viewModel.getIpInfo().observe(this, this::applyIpInfo);
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, this::onRegionSelected);
    }

    private void onRegionChanged(Region region) {
        if (region != null) {
            // Later IP info changes this same object through its setters.
            selectedRegion = region;
            countryText.setText("+" + selectedRegion.getCountryCode());
            viewModel.checkIp();
        }
    }

    private void applyIpInfo(IpInfoBean ipInfoBean) {
        String country = ipInfoBean.getCountry();
        String code = String.valueOf(ipInfoBean.getMobilePrefix());
        // If either field is empty, the current region is kept unchanged.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(code)) {
            return;
        }
        selectedRegion.setCountryId(ipInfoBean.getId());
        selectedRegion.setCountryCode(code);
        selectedRegion.setCountryName(country);

        countryText.setText("+" + ipInfoBean.getMobilePrefix());
    }

    private void onRegionSelected(Region region) {
        if (region != null) {
            selectedRegion = region;
            countryText.setText("+" + selectedRegion.getCountryCode());

            // Replacing any pending delayed check with an immediate one revalidates the current
            // number against the new code.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            // Each edit restarts the 2-second wait, so the check runs only after typing pauses.
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    private static class PhoneHandler extends Handler {
        private final WeakReference<Context> activityRef;

        public PhoneHandler(Context activity) {
            // Bound to the main looper, so handleMessage runs on the UI thread, where the views
            // may be touched.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PasswordForgetPhoneActivity activity = (PasswordForgetPhoneActivity) activityRef.get();
            // The reference is null once the activity has been collected, and the message is then
            // ignored.
            if (activity != null) {
                if (msg.what == 1) {
                    String input = activity.phoneInput.getText().toString().trim();
                    // checkPhone may rewrite the field by stripping a leading 0, which posts a
                    // fresh delayed check.
                    boolean canGetVerify = activity.checkPhone(input);

                    activity.smsText.setEnabled(canGetVerify);
                    activity.callText.setEnabled(canGetVerify);
                }
            }
        }
    }
}
