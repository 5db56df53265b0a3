/*
 * Forgot-password phone verification screen, also used in a reset mode with its own layout and
 * title, where the phone and region stay fixed. It fills the phone from the launch extra or the
 * cached user, loads a region through the view model, and sends and verifies an SMS code with
 * purpose "2" and the region's country code. Region updates from the view model and from the
 * region picker both refresh the name and code labels. A countdown observer locks the resend
 * control, phone and region while a code is pending. When the state LiveData reports 2, the screen
 * opens PasswordForgetConfirmActivity with the phone, code, mode and region, then closes.
 */
package com.belvelio.sasa.main.business.user.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.GetCodeTextView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.region.RegionActivity;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 忘记密码 - 验证手机
 */
public class PasswordForgetActivity extends AbsLifecycleActivity<RegisterViewModel> {
    ImageView backView;
    TextView countriesNameView;
    TextView countriesCodeView;
    EditText phoneEdit;
    EditText verifyCodeEdit;
    GetCodeTextView sendCodeView;
    TextView confirmView;
    RelativeLayout rootLayout;
    /**
     * This stays null until a region arrives; until then, send and verify pass null as the country
     * code.
     */
    Region selectedRegion;
    /**
     * phone and verifyCode are reread from the fields on each send or confirm click, and the
     * stored values are what gets forwarded to the confirm screen.
     */
    String phone;
    String verifyCode;
    boolean fromReset = false;

    /**
     * 忘记密码页面或重置密码页面
     */
    public static void launchFromReset(Context context, boolean fromReset) {
        // Without the fromPhone extra, onCreate takes the phone and region from the cached user.
        Intent intent = new Intent(context, PasswordForgetActivity.class);
        intent.putExtra("fromReset", fromReset);
        context.startActivity(intent);
    }

    /**
     * 通过电话号码忘记密码页面
     */
    public static void launchWithPhone(Context context, String phone) {
        Intent intent = new Intent(context, PasswordForgetActivity.class);
        // This sets fromPhone, so onCreate loads a default region with argument 0 instead of the
        // cached user's region.
        intent.putExtra("fromPhone", true);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be read before setContentView and initViews, because the layout choice and
        // the back and title wiring in initViews both depend on it.
        fromReset = getIntent().getBooleanExtra("fromReset", false);
        setContentView(fromReset ? R.layout.activity_user_password_forget4reset : R.layout.activity_user_password_forget);
        initViews();
        UserLayoutUtil.adjustHeaderLayout(this);
        if (getIntent().getBooleanExtra("fromPhone", false)) {
            viewModel.loadDefaultRegion(0);
            phone = getIntent().getStringExtra("phone");

        } else {
            //获取当前用户的地区
            viewModel.loadRegion(UserCookies.getUserInfo().getCountryId(), 1);
            phone = UserCookies.getUserInfo().getMobile();
        }
        // An empty phone leaves the field blank and the focus unchanged. Otherwise the phone is
        // filled and focus moves to the code field.
        if (StringUtils2.isNotEmpty(phone)) {
            phoneEdit.setText(phone);
            verifyCodeEdit.requestFocus();
            verifyCodeEdit.requestFocusFromTouch();
        }
        if (fromReset) {
            //重置密码时不可修改手机号和地区
            phoneEdit.setClickable(false);
            phoneEdit.setEnabled(false);
            countriesNameView.setClickable(false);
            countriesNameView.setEnabled(false);
        }
    }

    private void initViews() {
        countriesNameView = findViewById(R.id.countriesNameTv);
        countriesCodeView = findViewById(R.id.countriesTv);
        phoneEdit = findViewById(R.id.phoneEt);
        verifyCodeEdit = findViewById(R.id.verifyCodeEt);
        sendCodeView = findViewById(R.id.sendCodeTv);
        sendCodeView.setAboutEditText(phoneEdit);
        confirmView = findViewById(R.id.confirmTv);
        rootLayout = findViewById(R.id.rootView);
        //绑定确认按钮
        UserLayoutUtil.bindButtonEnabledWithMinLength(confirmView, 4, new EditText[]{verifyCodeEdit});
        countriesNameView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Only the normal layout wires a back button and a tappable title. In reset mode neither
        // is looked up, so backView stays null.
        if (!fromReset) {
            backView = findViewById(R.id.titleLeftTv);
            backView.setOnClickListener(this);
            findViewById(R.id.titleNameTv).setOnClickListener(this);
            UserLayoutUtil.keepFocusedViewVisible(rootLayout, confirmView);
        } else {
            //重置密码时设置页面标题
            setTitleText(StringUtils2.getString(R.string.me_txt_reset_password));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.titleLeftTv) {
            finish();
        } else if (vId == R.id.titleNameTv) {
            // A title tap closes the screen only outside reset mode.
            if (!fromReset)
                finish();
        } else if (vId == R.id.sendCodeTv) {
            //发送验证码
            phone = phoneEdit.getText().toString();
            // A null region sends a null country code. onSendCode then receives the code field and
            // the same purpose "2".
            viewModel.sendSmsCode(phone, "2", selectedRegion == null ? null : selectedRegion.getCountryCode());
            onSendCode(verifyCodeEdit,"2");
        } else if (vId == R.id.confirmTv) {
            phone = phoneEdit.getText().toString();
            verifyCode = verifyCodeEdit.getText().toString();
            // Verification reuses purpose "2" and the same country code rule as sending, with the
            // phone and code read fresh from the fields.
            viewModel.verifySms(phone, verifyCode, "2", selectedRegion == null ? null : selectedRegion.getCountryCode());
        } else if (vId == R.id.countriesNameTv) {
            RegionActivity.startWithRegion(activity, false, selectedRegion);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Both region observers write the same selectedRegion and labels, so whichever fires last
        // decides the region shown and sent. A null region is ignored.
        viewModel.getRegion().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleRegion((Region) o);
            }

            public void handleRegion(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;
                    countriesNameView.setText(selectedRegion.getCountryName());
                    countriesCodeView.setText("+" + selectedRegion.getCountryCode());
                }
            }
        });

        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleRegion((Region) o);
            }

            public void handleRegion(@Nullable Region region) {
                if (region != null) {
                    selectedRegion = region;
                    countriesNameView.setText(selectedRegion.getCountryName());
                    countriesCodeView.setText("+" + selectedRegion.getCountryCode());
                }
            }
        });

        viewModel.getCountdown().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleCountdown((Integer) o);
            }

            public void handleCountdown(@Nullable Integer integer) {
                // 0 means the countdown ended, so resend unlocks, and outside reset mode the phone and region fields too.
                // Other values show the seconds left and keep them locked, so the phone can't
                // change while a code is pending.
                if (integer == 0) {
                    sendCodeView.setText(StringUtils2.getString(R.string.common_ctrl_resend_otp));
                    sendCodeView.setClickable(true);
                    sendCodeView.setEnabled(true);
                    if (!fromReset) {
                        countriesNameView.setClickable(true);
                        countriesNameView.setEnabled(true);
                        phoneEdit.setClickable(true);
                        phoneEdit.setEnabled(true);
                    }
                } else {
                    sendCodeView.setText(integer + "″");
                    sendCodeView.setClickable(false);
                    sendCodeView.setEnabled(false);
                    // Locking applies in both modes, while unlocking skips the phone and region in
                    // reset mode, so in reset mode the two fields never become editable.
                    countriesNameView.setClickable(false);
                    countriesNameView.setEnabled(false);
                    phoneEdit.setClickable(false);
                    phoneEdit.setEnabled(false);
                }
            }
        });

        //发送验证码和检验验证码的回调状态
        viewModel.getSizeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleState((Integer) o);
            }

            public void handleState(@Nullable Integer integer) {
                switch (integer) {
                    case 1:
                        break;
                    case 2:
                        DialogHelper.hideLoading();
                        // phone and verifyCode are the values stored by the last confirm click;
                        // they are not reread from the fields here.
                        PasswordForgetConfirmActivity.start(activity, phone, verifyCode, fromReset,selectedRegion);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //拦截滚动事件
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
