/*
 * Checks the existing kids-watch PIN and, if it matches, switches the mode off. A completed entry
 * goes to `checkUserPin`. A "2000" reply calls `updatePinState(false)`, whose own "2000" stores
 * guide state "1", broadcasts a restart and closes the screen. `fetchPassword` reports whether a
 * password exists, and the bottom link uses that to open the reset flow with "1" or "2".
 */
package com.belvelio.sasa.watch.business.kids;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.VerifyPasswordBean;
import com.belvelio.sasa.watch.business.view.VerifyCodesView;

public class KidsWatchVerifyPasswordActivity extends BaseWatchActivity<KidsWatchViewModel> {

    TextView titleView;
    TextView contentView;
    TextView bottomView;
    TextView confirmView;
    VerifyCodesView verifyCodesView;
    TitleBar titleBar;
    /**
     * False until the `fetchPassword` data arrives, so a tap on the bottom link before then opens
     * the reset flow with "2".
     */
    private boolean passwordSet;

    @Override
    public int getLayoutId() {
        return R.layout.activity_kids_watch_setting_password;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.post_watch_kids_watch));
        titleBar = findViewById(R.id.titleBar);

        titleView = findViewById(R.id.post_kids_watch_title);
        titleView.setText(R.string.post_watch_kids_verify_password_title);

        contentView = findViewById(R.id.post_kids_watch_content);
        contentView.setText(R.string.post_watch_kids_verify_password_content);

        bottomView = findViewById(R.id.post_kids_watch_bottom);
        bottomView.setText(R.string.post_watch_kids_verify_password_bottom);
        bottomView.setOnClickListener(this);
        bottomView.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
        bottomView.setVisibility(View.VISIBLE);

        confirmView = findViewById(R.id.post_kids_watch_comfirm);
        confirmView.setOnClickListener(this);

        verifyCodesView = findViewById(R.id.verify_code_view);
        verifyCodesView.setInputCompleteListener(new VerifyCodesView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Every completed entry is sent for checking, and the reply arrives as the
                // check-user-pin LiveBus event.
                viewModel.checkUserPin(verifyCodesView.getEditText().getText().toString());
            }

            @Override
            public void onInputIncomplete() {

            }
        });

        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Its result arrives through `getVerifyPasswordData` and sets `passwordSet` in
        // `applyPasswordState`.
        viewModel.fetchPassword();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        LiveBus.get().with("post_watch_get_check_user_pin", String.class)
                .observe(this, this::onCheckPinResult);

        LiveBus.get().with("post_watch_kids_watch_guide_up_pin_state", String.class)
                .observe(this, this::onUpPinResult);

        viewModel.getVerifyPasswordData().observe(this, bean -> applyPasswordState(bean));
    }

    /**
     * Only "2000" moves on; any other reply leaves the screen unchanged so the user can try again.
     */
    private void onCheckPinResult(String result) {
        if (result.equals("2000")) {

            viewModel.updatePinState(false);

        }
    }

    private void onUpPinResult(String event) {
        if (event.equals("2000")) {
            //密码验证成功
            KidsGuidePrefs.getInstance().setGuideState("1");
            LiveBus.get().post("watch_main_restart", Integer.valueOf(0));
            finish();
        }
    }

    /**
     * Only a value of exactly 1 counts as set; any other value clears the flag.
     */
    private void applyPasswordState(VerifyPasswordBean bean) {
        if (bean.getSetPassword() == 1) {
            passwordSet = true;

        } else {
            passwordSet = false;

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_kids_watch_bottom) {
            //忘记密码
            if (passwordSet) {
                KidsWatchForgetPasswordActivity.start(v.getContext(), "1");
            } else {
                KidsWatchForgetPasswordActivity.start(v.getContext(), "2");
            }
            // Closing here means the reset screen's back button opens a fresh verification screen
            // rather than returning to this one.
            finish();
        }

    }

    public static void start(Context context) {
        Intent starter = new Intent(context, KidsWatchVerifyPasswordActivity.class);
        context.startActivity(starter);
    }
}
