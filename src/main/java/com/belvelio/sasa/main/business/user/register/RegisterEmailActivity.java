/*
 * Collects email, display name, country and a password typed twice for email sign-up. One watcher
 * over all five fields enables Next only when none of them is empty. Tapping the country field
 * opens RegionActivity, and the picked region returns through the LiveBus region result key. Next
 * validates locally and sends the name to the view model's content filter. When the size live data
 * emits 10, it builds a RegOrLoginBean and opens RegisterAppProfilesActivity.
 */
package com.belvelio.sasa.main.business.user.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.region.RegionActivity;

public class RegisterEmailActivity extends AbsLifecycleActivity<RegisterViewModel> {

    private EditText etCountry;
    private EditText etEmail;
    private EditText etName;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView tvNext;
    /**
     * Null until a region arrives from RegionActivity; it is passed back there as the current
     * choice and copied into the bean.
     */
    private Region selectedRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_email_register);

        tvNext = findViewById(R.id.tv_next);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etCountry = findViewById(R.id.et_country);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        tvTitle.setText(StringUtils2.getString(R.string.text_sign_up_with_email));
        tvTitleDs.setText(StringUtils2.getString(R.string.text_sign_up_with_email_ds));
        etEmail.addTextChangedListener(fieldsWatcher);
        etName.addTextChangedListener(fieldsWatcher);
        etCountry.addTextChangedListener(fieldsWatcher);
        etPassword.addTextChangedListener(fieldsWatcher);
        etConfirmPassword.addTextChangedListener(fieldsWatcher);

    }

    public void onEmailClick(View view) {
        if (view.getId() == R.id.et_country) {
            RegionActivity.startWithRegion(activity, false, selectedRegion);
        } else if (view.getId() == R.id.tv_next) {
            validateAndNext();
        }
    }

    private final TextWatcher fieldsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks only for emptiness; matching passwords and the email format are checked when
            // Next is tapped.
            tvNext.setEnabled(
                    StringUtils2.isNotEmpty(etEmail.getText().toString()) &&
                            StringUtils2.isNotEmpty(etName.getText().toString()) &&
                            StringUtils2.isNotEmpty(etPassword.getText().toString()) &&
                            StringUtils2.isNotEmpty(etConfirmPassword.getText().toString()) &&
                            StringUtils2.isNotEmpty(etCountry.getText().toString())
            );
        }
    };

    private void validateAndNext() {
        // Password match is tested before email format, so when both are wrong only the mismatch
        // toast shows.
        if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_two_passwords_do_not_match));
            return;
        }
        if (!StringUtils2.isEmail(etEmail.getText().toString())) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_no_email_address));
            return;
        }
        // The 10 is the value the size observer waits for before goToProfiles runs.
        viewModel.filterContent(etName.getText().toString(), 10);
    }


    private void goToProfiles() {
        RegOrLoginBean regOrLoginBean = new RegOrLoginBean();
        regOrLoginBean.email = etEmail.getText().toString();
        regOrLoginBean.nickName = etName.getText().toString();
        regOrLoginBean.selectRegion = selectedRegion;
        // registerType 6 makes the profile screen send this bean to email verification after the
        // captcha.
        regOrLoginBean.wayType = 1;
        // Taken from the confirm field, which validateAndNext has already checked against the
        // password field.
        regOrLoginBean.passwd = etConfirmPassword.getText().toString();
        regOrLoginBean.registerType = 6;
        RegisterAppProfilesActivity.launch(this, regOrLoginBean);

    }



    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The region chosen in RegionActivity comes back over LiveBus rather than as an activity
        // result.
        LiveBus.getInstance().get(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, region -> RegisterEmailActivity.this.onRegionSelected(region));

        viewModel.getSizeLiveData().observe(this, new Observer<Integer>(){
            @Override
            public void onChanged(@Nullable Integer integer) {
                onIntChanged(integer);
            }
        
            public void onIntChanged(Integer integer) {
                if (10 == integer) {
                    goToProfiles();
                }
            }
        });
    }

    private void onRegionSelected(Region region) {
        // Null results are ignored, so the previous region is kept.
        if (region != null) {
            selectedRegion = region;
            // Setting the text fires the fields watcher, so Next can become enabled once a region
            // is picked.
            etCountry.setText(selectedRegion.getCountryName());
        }
    }
}
