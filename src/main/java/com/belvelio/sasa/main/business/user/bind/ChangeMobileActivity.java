/*
 * Changes the user's mobile number by sending an SMS code to a new number in a chosen country and
 * then submitting that code. onCreate shows the current number from UserCookies and asks
 * RegisterViewModel for a default region. The region then arrives from the view model, or from
 * RegionActivity through LiveBus. The view model's countdown LiveData locks the send button while
 * it runs. A result of 2 posts USER_MODIFY_MOBILE_SUCCESS and shows a success dialog, and on OK
 * the new number is stored in the cache.
 */
package com.belvelio.sasa.main.business.user.bind;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.GetCodeTextView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 手机绑定
 */
public class ChangeMobileActivity extends AbsLifecycleActivity<RegisterViewModel> {

    /**
     * Null until a default or selected region arrives; until then sendSmsCode gets a null country
     * code, and the success path reads this region's code.
     */
    Region region;

    GetCodeTextView sendCodeButton;
    TextView confirmButton, phoneText;
    TextView countriesNameText, countriesText;
    EditText phoneEdit;
    EditText verifyCodeEdit;
    /**
     * mobile holds the current number, sent as the old value; phone and verifyCode hold the last
     * inputs read on click, and phone is the value cached after success.
     */
    private String mobile;
    private String phone, verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind_mobile_change);

        initViews();
        viewModel.loadDefaultRegion(1);
        mobile = UserCookies.getUserInfo().getMobile();
        // Formatted as "+", the cached country code, a space and the number, the same format the
        // bind screen uses.
        phoneText.setText("+" + UserCookies.getUserInfo().getMobileCode() + " " + mobile);
    }

    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.me_txt_change_mobile));
        countriesNameText = findViewById(R.id.countriesNameTv);
        countriesText = findViewById(R.id.countriesTv);
        phoneEdit = findViewById(R.id.phoneEt);
        verifyCodeEdit = findViewById(R.id.verifyCodeEt);

        sendCodeButton = findViewById(R.id.sendCodeTv);
        sendCodeButton.setAboutEditText(phoneEdit);
        confirmButton = findViewById(R.id.confirmTv);
        phoneText = findViewById(R.id.phoneTv);
        // The confirm button's enabled state is bound to the code field with a minimum length of
        // 4.
        UserLayoutUtil.bindButtonEnabledWithMinLength(confirmButton, 4, new EditText[]{verifyCodeEdit});
        confirmButton.setOnClickListener(this);
        countriesNameText.setOnClickListener(this);
        countriesText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only the three ids below are acted on here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sendCodeTv) {
            // The number is read as typed, without trimming, unlike on the email screen.
            phone = phoneEdit.getText().toString();
            // The same type value "3" goes to both sendSmsCode and focusCodeInput. Keep the two
            // calls matching. Without a region, sendSmsCode shows the select-country error.
            viewModel.sendSmsCode(phone, "3", region == null ? null : region.getCountryCode());
            focusCodeInput(verifyCodeEdit, "3");
        } else if (id == R.id.confirmTv) {
            phone = phoneEdit.getText().toString();
            verifyCode = verifyCodeEdit.getText().toString();
            // The cached old number, the new number, the code and the whole region object are sent
            // together; region may still be null at this point.
            viewModel.modifyMobile(mobile, phone, verifyCode, region);
        } else if (id == R.id.countriesNameTv) {
            //选择国家地区
            RegionActivity.startWithRegion(context, false, region);
        }

    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRegion().observe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                handleRegion(region);
            }

            public void handleRegion(@Nullable Region region) {
                if (region != null) {
                    // The outer field is set through ChangeMobileActivity.this because the
                    // parameter shadows it.
                    ChangeMobileActivity.this.region = region;
                    countriesNameText.setText(ChangeMobileActivity.this.region.getCountryName());
                    countriesText.setText("+" + ChangeMobileActivity.this.region.getCountryCode());
                }
            }
        });
        // A region picked in RegionActivity arrives here and replaces the default one, with the
        // same label update.
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observeEvent(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                handleRegion(region);
            }

            public void handleRegion(@Nullable Region region) {
                if (region != null) {
                    ChangeMobileActivity.this.region = region;
                    countriesNameText.setText(ChangeMobileActivity.this.region.getCountryName());
                    countriesText.setText("+" + ChangeMobileActivity.this.region.getCountryCode());
                }
            }
        });
        viewModel.getCountdown().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer countdown) {
                handleCountdown(countdown);
            }

            public void handleCountdown(@Nullable Integer countdown) {
                // At zero only the send button comes back, relabelled for a resend; the phone
                // field and country picker stay disabled, so the number stays the one the code
                // went to.
                if (countdown == 0) {
                    sendCodeButton.setText(StringUtils2.getString(R.string.common_ctrl_resend_otp));
                    sendCodeButton.setClickable(true);
                    sendCodeButton.setEnabled(true);
                } else {
                    // For example, a countdown of 42 shows 42″ and disables the button along with
                    // the phone field and the country label.
                    sendCodeButton.setText(countdown + "″");
                    sendCodeButton.setClickable(false);
                    sendCodeButton.setEnabled(false);

                    countriesNameText.setClickable(false);
                    countriesNameText.setEnabled(false);
                    phoneEdit.setClickable(false);
                    phoneEdit.setEnabled(false);
                }
            }
        });
        viewModel.getSizeLiveData().observe(this, (Observer<Integer>) integer -> {
            handleResult(integer);
        });
    }

    public void handleResult(@Nullable Integer result) {
        // Result 1 takes no action here; only result 2 runs the success path.
        if (result == 1) {
        } else if (result == 2) {
            // Posted before the dialog, so an open BindMobileActivity closes whether or not the
            // user confirms this dialog.
            LiveBus.get().post(LiveBusKey.USER_MODIFY_MOBILE_SUCCESS, true);
            DialogHelper.showDialog(context, R.drawable.user_icon_change_mobile_success, StringUtils2.getString(R.string.me_tip_change_mobile_sus), StringUtils2.getString(R.string.me_tip_change_mobile_sus2), StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    // The cached number changes only when this dialog is confirmed; the number
                    // and its country code are set to what was sent.
                    UserInfo userInfo = UserCookies.getUserInfo();
                    userInfo.setMobile(phone);
                    userInfo.setMobileCode(region.getCountryCode());
                    UserCookies.mergeAuthFields(userInfo);
                    finish();
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == 8) {
            // Action code 8 is consumed here; other events fall through to the default handling.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


}
