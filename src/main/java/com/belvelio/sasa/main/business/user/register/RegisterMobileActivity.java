/*
 * First step of mobile sign-up. It collects a phone number, a nickname and a calling-code region,
 * then hands them on to the profiles screen. The region starts at a built-in default. It can then
 * be replaced by the view model's default-region lookup, which also triggers an IP lookup that may
 * overwrite its fields, and by results from the region picker. Phone edits go through a
 * main-looper handler: each edit reschedules a delayed check, and the check sets whether Next is
 * enabled. Next first asks the view model to filter the nickname. Only when the size LiveData
 * reports the value 10 does the profiles screen open.
 */
package com.belvelio.sasa.main.business.user.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.IpInfoBean;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.lang.ref.WeakReference;
import java.util.List;

public class RegisterMobileActivity extends AbsLifecycleActivity<RegisterViewModel> {
    private Region region;
    private TextView nextTv;
    private EditText phoneEt;
    private EditText nameEt;
    private TextView countryTv;
    private View phoneLine;
    private View nameLine;
    /**
     * Message code for the phone check. PhoneHandler switches on the literal 1, so the two must
     * stay equal.
     */
    private final int checkDelay = 1;
    /**
     * Holds the activity only through a weak reference, so a pending delayed message does not keep
     * a destroyed screen alive.
     */
    private final PhoneHandler handler = new PhoneHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIpStatusBar();
        setContentView(R.layout.activity_mobile_register);
        // Filled in before any lookup because checkPhone reads region's country code and would
        // fail on a null region.
        region = new Region();
        region.setCountryId("53");
        region.setCountryCode("263");
        region.setCountryName("Zimbabwe");
        region.setStatus(1);
        region.setType(0);

        nextTv = findViewById(R.id.tv_next);
        nameEt = findViewById(R.id.et_name);
        countryTv = findViewById(R.id.tv_country);

        TextView titleTv = findViewById(R.id.tv_title);
        phoneEt = findViewById(R.id.et_phone_number);
        TextView titleDsTv = findViewById(R.id.tv_title_ds);
        phoneLine = findViewById(R.id.phoneLine);
        nameLine = findViewById(R.id.nameLine);
        phoneEt.addTextChangedListener(phoneWatcher);
        titleTv.setText(StringUtils2.getString(R.string.text_sign_up_with_mobile));
        titleDsTv.setText(StringUtils2.getString(R.string.text_sign_up_with_mobile_ds));
        // The loaded region comes back through the getRegion observer, which applies it and then
        // starts the IP lookup.
        viewModel.loadDefaultRegion(0);

        // Both permission callbacks are empty, so the outcome does not change anything on this
        // screen.
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE, Permission.Group.CONTACTS)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {

                    }
                });

        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline takes the main color while the field has focus and the grey color
                // otherwise.
                phoneLine.setBackgroundResource(hasFocus ? R.color.color_main : R.color.color_E3E6EF);
            }
        });

        nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameLine.setBackgroundResource(hasFocus ? R.color.color_main : R.color.color_E3E6EF);
            }
        });
    }


    /**
     * Returns whether Next should be enabled. For code 263 a leading 0 is stripped and the cursor
     * is moved to the end. Because setText fires the watcher again, "0712345678" becomes
     * "712345678" and is checked two seconds later, passing as it starts with 7 and has 9 digits.
     * For 263, other non-empty input shows a format toast and fails. Any other code only needs
     * non-empty text.
     */
    private boolean checkPhone(String text) {
        boolean visible;
        if (region.getCountryCode().equals("263")) {
            if (text.length() > 0) {
                if (text.startsWith("0")) {
                    String realPhone = text.substring(1);
                    phoneEt.setText(realPhone);
                    phoneEt.setSelection(realPhone.length());
                    visible = false;
                } else if (text.startsWith("7")) {
                    if (text.length() == 9) {
                        visible = true;
                    } else {
                        visible = false;
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                    }
                } else {
                    visible = false;
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content));
                }
            } else {
                visible = false;
            }
        } else {
            // Outside the 263 rules there is no format check, only non-empty input.
            visible = (text.length() > 0);
        }
        return visible;
    }

    /**
     * 点击跳转到其他页面.
     */
    public void onMobileClick(View v) {
        if (v.getId() == R.id.tv_country) {
            RegionActivity.startWithRegion(activity, false, region);
        } else if (v.getId() == R.id.tv_next) {
            submit();
        }
    }

    private void submit() {
        // Requires a non-empty trimmed phone, a nickname and a country label. The phone format is
        // not checked again here; checkPhone only controls whether Next is enabled.
        boolean flag = phoneEt.getText().toString().trim().length() > 0 && StringUtils2.isNotEmpty(nameEt.getText().toString()) && StringUtils2.isNotEmpty(countryTv.getText().toString());
        if (!flag) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_input_name_phone_enter));
            return;
        }
        // The 10 passed here is the value the size observer compares before it opens the profiles
        // screen.
        viewModel.filterContent(nameEt.getText().toString(), 10);
    }

    private void goToProfiles() {
        RegOrLoginBean regOrLoginBean = new RegOrLoginBean();
        regOrLoginBean.phone = phoneEt.getText().toString();
        regOrLoginBean.nickName = nameEt.getText().toString();
        regOrLoginBean.selectRegion = region;
        regOrLoginBean.wayType = 1;
        regOrLoginBean.registerType = 7;
        RegisterAppProfilesActivity.launch(this, regOrLoginBean);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRegion().observe(this, (Region bean) -> {
            if (bean != null) {
                onCountrySelected(bean);
            }
        });
        viewModel.getIpInfo().observe(this, this::applyIpInfo);
        // Region picker results arrive over LiveBus and are applied with an immediate phone check.
        LiveBus.getInstance().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observeEvent(this, this::applyRegion);
        // Raw observer: each value is cast to Integer, and anything other than 10 is ignored.
        viewModel.getSizeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleSizeChanged((Integer) o);
            }

            public void handleSizeChanged(Integer integer) {
                if (10 == integer) {
                    goToProfiles();
                }
            }
        });
    }

    /**
     * Replaces the region, shows its prefix, then asks for IP info. A later applyIpInfo can
     * overwrite this region's fields.
     */
    private void onCountrySelected(Region bean) {
        if (bean != null) {
            region = bean;
            countryTv.setText("+" + region.getCountryCode());
            viewModel.checkIp();
        }
    }

    /**
     * Changes the current region object in place, rather than replacing it, when both the country
     * name and the prefix text are non-empty.
     */
    private void applyIpInfo(IpInfoBean bean) {
        String countryName = bean.getCountry();
        String originalPrefixCode = String.valueOf(bean.getMobilePrefix());
        if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(originalPrefixCode)) {
            region.setCountryId(bean.getId());
            region.setCountryCode(originalPrefixCode);
            region.setCountryName(countryName);
            countryTv.setText("+" + bean.getMobilePrefix());
        }
    }

    private void applyRegion(Region bean) {
        if (bean != null) {
            region = bean;
            countryTv.setText("+" + region.getCountryCode());
            // A picked region cancels any pending delayed check and runs one at once, because the
            // 263 rules may no longer apply.
            if (handler.hasMessages(checkDelay)) {
                handler.removeMessages(checkDelay);
            }
            handler.sendEmptyMessage(checkDelay);
        }
    }

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Debounce: each edit cancels the pending check and schedules a new one 2000 ms later.
            // Typing at 0 s, 1 s and 1.5 s gives a single check at 3.5 s.
            if (handler.hasMessages(checkDelay)) {
                handler.removeMessages(checkDelay);
            }
            handler.sendEmptyMessageDelayed(checkDelay, 2000L);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending checks so none runs against views after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private static class PhoneHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public PhoneHandler(Context contextRef) {
            // Bound to the main looper so handleMessage can read and enable views directly.
            super(Looper.getMainLooper());
            this.contextRef = new WeakReference<>(contextRef);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Null once the activity has been collected; the message is then dropped.
            RegisterMobileActivity activity = (RegisterMobileActivity) contextRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        String phone = activity.phoneEt.getText().toString().trim();
                        activity.nextTv.setEnabled(activity.checkPhone(phone));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
