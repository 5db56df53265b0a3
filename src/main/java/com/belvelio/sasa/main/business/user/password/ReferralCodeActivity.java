/*
 * Asks for a referral code and sends it to the view model as a number. The field starts with the
 * value from KeyboardHeightCache, or empty when that value is 0. Done submits, skip closes the
 * screen, and the back key is swallowed. Any result from the view model closes the screen.
 */
package com.belvelio.sasa.main.business.user.password;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.StringUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 输入邀请码页面
 *
 */
public class ReferralCodeActivity extends AbsLifecycleActivity<RegisterViewModel> {

    private EditText referralCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);
        initViews();
    }

    private void initViews() {
        referralCodeInput = findViewById(R.id.et_referral_code);
        referralCodeInput.setText(KeyboardHeightCache.getInstance().getHeight() == 0?"":String.valueOf(KeyboardHeightCache.getInstance().getHeight()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_done) {
            // An empty field makes done do nothing; any other text must parse as a long, for
            // example "1024" becomes 1024.
            if (StringUtil.isEmpty(referralCodeInput.getText().toString())) {
                return;
            }
            viewModel.loadReferralCode(Long.parseLong(referralCodeInput.getText().toString()));
        } else if (v.getId() == R.id.tv_skip) {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so leaving needs skip or a view-model result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getResultCode().observe(this, this::onResult);
    }

    private void onResult(Integer code) {
        // The code is not inspected; any emitted value closes the screen.
        finish();
    }
}
