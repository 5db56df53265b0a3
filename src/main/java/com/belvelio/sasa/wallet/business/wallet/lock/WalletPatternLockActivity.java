/*
 * Runs a two-step unlock-pattern setup, where one screen instance serves both steps. With type 1,
 * the user draws a pattern of at least four dots. The activity then starts a second instance of
 * itself with type 2, passing the pattern string as firstKey. With type 2, a matching pattern is
 * saved through the view model and then to LockManager when app_lock is set, or to WalletLockSp
 * otherwise. The confirming instance returns RESULT_OK, and the first instance passes that result
 * on to its own caller through onActivityResult.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.andrognito.patternlockview.PatternLockView;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

import java.util.List;

/**
 * 密码锁屏
 */
public class WalletPatternLockActivity extends WalletBaseActivity<WalletLockViewModel> {
    /**
     * Receives the drawn dots; cleared after every accepted or mismatched attempt in onComplete.
     */
    private PatternLockView patternLockView;
    private TextView tipView;
    /**
     * Selects where a confirmed pattern is saved, and is forwarded unchanged to the confirming
     * instance.
     */
    private boolean appLock;
    /**
     * Defaults to 1 when the caller sends no type extra.
     */
    private int lockType;//1-设置密码，2-确认密码
    /**
     * Pattern string from the first step; only set and compared when lockType is 2.
     */
    private String firstKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any use of this base-class field during the base
        // onCreate already sees false.
        lockEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pattern);

        appLock = getIntent().getBooleanExtra("app_lock", false);
        lockType = getIntent().getIntExtra("type", 1);
        firstKey = getIntent().getStringExtra("firstKey");

        viewModel.setAppLock(appLock);

        checkAutoLock();
    }

    private void checkAutoLock() {
        tipView = findViewById(R.id.tv_tip);
        titleBar2 = findViewById(R.id.titleBar);
        titleBar2.setTitle(StringUtils2.getString(R.string.app_set_unlock_pattern));
        titleBar2.setLeftText("").setOnClickListener(this);

        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.addPatternLockListener(new com.andrognito.patternlockview.listener.PatternLockViewListener() {

            @Override
            public void onCleared() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // A three-dot pattern shows the error tip and returns before clearPattern, so the
                // rejected dots stay on screen in the wrong state.
                if (pattern.size() < 4) {
                    tipView.setText(StringUtils2.getString(R.string.wallet_pattern_err_tip));
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);//显示错误状态
                    return;
                }
                // The string form of the dots is what gets compared between the two steps and what
                // gets stored.
                String key = com.andrognito.patternlockview.utils.PatternLockUtils.patternToString(patternLockView, pattern);
                if (lockType == 1) {
                    // After the confirm screen is launched, clearPattern below still runs, so
                    // coming back from it shows an empty grid.
                    startConfirm(key);
                } else {
                    if (key.equals(firstKey)) {
                        viewModel.setPassword(key);
                        if (appLock){
                            LockManager.getInstance().setPattern(key);
                        }else{
                            WalletLockSp.getInstance().setPattern(key);
                        }
                        // The calling instance sees RESULT_OK with request code 2 and finishes in
                        // turn.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        tipView.setText(StringUtils2.getString(R.string.wallet_pattern_confirm_err_tip));
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    }
                }
                patternLockView.clearPattern();
            }

            @Override
            public void onStarted() {
                // Each new drawing resets the prompt, replacing any error tip left by the previous
                // attempt.
                tipView.setText(StringUtils2.getString(lockType == 1 ? R.string.wallet_pattern_tip : R.string.wallet_pattern_confirm_tip));
            }

        });
        tipView.setText(StringUtils2.getString(lockType == 1 ? R.string.wallet_pattern_tip : R.string.wallet_pattern_confirm_tip));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful confirmation closes this step; backing out of the confirm screen
        // leaves this screen open for another try.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    private void startConfirm(String key) {
        startActivityForResult(new Intent(this, WalletPatternLockActivity.class)
                .putExtra("app_lock", appLock)
                .putExtra("type", 2)
                .putExtra("firstKey", key), 2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Leaving by the title bar sets no result, so the caller does not receive RESULT_OK.
        if (viewId == R.id.titleLeftTv) {
            finish();
        }
    }
}
