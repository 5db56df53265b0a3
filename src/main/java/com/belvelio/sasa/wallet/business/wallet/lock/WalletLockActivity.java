/*
 * Settings screen where the user picks the lock kind: 1 for fingerprint, 2 for pattern, 3 for off.
 * Tapping a row whose kind is not already active opens WalletLockVerifyActivity, passing that kind
 * as both the extra and the request code. Only a RESULT_OK for request code 1, 2 or 3 saves the
 * kind through the view model and moves the check mark. The app_lock extra changes the title and
 * row texts, and in the view model it decides which store is read and written. The current kind is
 * read again in every onResume, so a change made elsewhere shows on return.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

public class WalletLockActivity extends WalletBaseActivity<WalletLockViewModel> {
    private ImageView fingerSelect;
    private ImageView shapeSelect;
    private ImageView disableSelect;
    private View fingerGap, fingerLayout;
    /**
     * Mirrors the stored kind; updateSelection keeps it in step with the marks, so each row
     * handler can skip the kind already active.
     */
    private int lockType;
    private boolean appLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_lock);
        appLock = getIntent().getBooleanExtra("app_lock", false);
        // Must come before initViews and onResume, which read the lock kind through the view
        // model.
        viewModel.setAppLock(appLock);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the screen.
        checkAutoLock();
    }

    private void checkAutoLock() {
        lockType = viewModel.getLockType();
        updateSelection(lockType);
    }

    private void initViews() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setTitle(StringUtils2.getString(appLock ? R.string.app_lock_pm_lock : R.string.wallet_pm_lock));
        mTitleBar.setLeftText("").setOnClickListener(this);

        fingerGap = findViewById(R.id.view_finger_gap);
        fingerLayout = findViewById(R.id.ll_finger);
        fingerSelect = findViewById(R.id.iv_finger_select);
        shapeSelect = findViewById(R.id.iv_shape_select);
        disableSelect = findViewById(R.id.iv_disable_select);
        findViewById(R.id.ll_finger).setOnClickListener(this::openFingerVerify);
        findViewById(R.id.ll_shape).setOnClickListener(this::openShapeVerify);
        findViewById(R.id.ll_disable).setOnClickListener(this::openDisableVerify);

        // The fingerprint row keeps its layout visibility unless the device state check returns 0
        // or more.
        if (DeviceUtils.getFingerprintState(this, false) > -1 && lockType != 1) {
            fingerGap.setVisibility(View.VISIBLE);
            fingerLayout.setVisibility(View.VISIBLE);
        }

        if(appLock) {
            ((TextView) findViewById(R.id.tv_finger_title)).setText(StringUtils2.getString(R.string.app_lock_txt_finger));
            ((TextView) findViewById(R.id.tv_pattern_title)).setText(StringUtils2.getString(R.string.app_lock_txt_pattern));
            ((TextView) findViewById(R.id.tv_disable_title)).setText(StringUtils2.getString(R.string.app_lock_txt_disable));
            ((TextView) findViewById(R.id.tv_finger_tip)).setText(StringUtils2.getString(R.string.app_lock_txt_finger_tip));
            ((TextView) findViewById(R.id.tv_pattern_tip)).setText(StringUtils2.getString(R.string.app_lock_txt_pattern_tip));
            ((TextView) findViewById(R.id.tv_disable_tip)).setText(StringUtils2.getString(R.string.app_lock_txt_disable_tip));
        }
    }

    private void openFingerVerify(View v) {
        // Needs a state of exactly 1, stricter than the check that shows the row, so the row can
        // be visible yet do nothing when tapped.
        if(lockType != 1 && DeviceUtils.getFingerprintState(this, true) == 1) {
            WalletLockVerifyActivity.start(this, 1, appLock);
        }
    }

    private void openShapeVerify(View v) {
        if(lockType != 2) {
            WalletLockVerifyActivity.start(this, 2, appLock);
        }
    }

    private void openDisableVerify(View v) {
        if(lockType != 3) {
            WalletLockVerifyActivity.start(this, 3, appLock);
        }
    }

    /**
     * Saves first, then redraws, so a mark only moves to a kind that has been stored.
     */
    private void applyLockType(int lockType) {
        viewModel.setLockType(lockType);
        updateSelection(lockType);
    }

    /**
     * Values other than 1, 2 or 3 leave the marks alone but still update the field.
     */
    private void updateSelection(int lockType) {
        this.lockType = lockType;
        switch (lockType) {
            case 1:
                fingerSelect.setVisibility(View.VISIBLE);
                shapeSelect.setVisibility(View.INVISIBLE);
                disableSelect.setVisibility(View.INVISIBLE);
                break;
            case 2:
                fingerSelect.setVisibility(View.INVISIBLE);
                shapeSelect.setVisibility(View.VISIBLE);
                disableSelect.setVisibility(View.INVISIBLE);
                break;
            case 3:
                fingerSelect.setVisibility(View.INVISIBLE);
                shapeSelect.setVisibility(View.INVISIBLE);
                disableSelect.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the fromType given to WalletLockVerifyActivity.start, so it names
        // the kind just verified; a cancel changes nothing.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            applyLockType(1);
        }else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            applyLockType(2);
        }else if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            applyLockType(3);
        }
    }
}
