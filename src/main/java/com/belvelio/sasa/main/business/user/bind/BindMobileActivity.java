/*
 * Shows the user's current mobile number and offers a button into the number-change flow. The
 * number is reloaded from UserCookies on every onResume. The screen closes itself when a
 * USER_MODIFY_MOBILE_SUCCESS event carrying true arrives on LiveBus.
 */
package com.belvelio.sasa.main.business.user.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.password.PasswordForgetPhoneActivity;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 手机号绑定
 */
public class BindMobileActivity extends AbsLifecycleActivity<RegisterViewModel> {

    TextView phoneText, confirmButton;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_user_bind_mobile);

        initViews();

        // ChangeMobileActivity posts this event after a successful change, so at that point this
        // screen closes instead of being returned to.
        LiveBus.get().with(LiveBusKey.USER_MODIFY_MOBILE_SUCCESS,Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean changed) {
                handleResult(changed);
            }

            public void handleResult(@Nullable Boolean changed) {
                if(changed){
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the cache in onResume rather than onCreate shows a number that changed while
        // another screen was on top, formatted as "+", the country code, a space and the number.
        mobile = UserCookies.getUserInfo().getMobile();
        phoneText.setText("+" + UserCookies.getUserInfo().getMobileCode() + " " + mobile);
    }

    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.common_ctrl_mobile));
        titleBar.setup();
        titleBar.rightView.setVisibility(View.GONE);

        phoneText = findViewById(R.id.phoneTv);
        confirmButton = findViewById(R.id.confirmTv);
        confirmButton.setOnClickListener(this::gotoChangeMobile);
    }

    private void gotoChangeMobile(View v) {
        // Opens PasswordForgetPhoneActivity with type 4, a value that is only passed through here.
        PasswordForgetPhoneActivity.start(context, 4);
    }
}
