/*
 * Shows an unlock screen for the lock kind that WalletLockViewModel reports. Kind 1 shows the
 * fingerprint panel and starts a scan at once. Kind 2 shows a pattern pad, which is checked
 * against the saved pattern string. A match from either path sets RESULT_OK and finishes. The
 * action text instead opens WalletLockVerifyActivity, and an OK from it is passed back through
 * onActivityResult. Closing the screen or pressing Back sends the ACTION_WALLET_BACK broadcast and
 * finishes with no result set.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

import java.util.List;

/**该界面代码已废弃*/
@Deprecated
public class WalletEnterVerifyActivity extends WalletBaseActivity<WalletLockViewModel> {
    private LinearLayout fingerLayout, patternLayout;
    private TextView fingerTipText, actionText;
    /**
     * Created once with the activity and canceled only in onDestroy, so one scan covers the whole
     * life of the screen.
     */
    private CancellationSignal cancelSignal = new CancellationSignal();
    /**
     * Cancelling a scan makes the platform report an error through onAuthenticationError; this
     * flag, set just before the cancel, keeps that error off the screen.
     */
    private boolean ignoreFingerError;//忽略指纹错误
    /**
     * Any value other than 1 or 2 leaves both panels as the layout defines them and starts no
     * check.
     */
    private int lockType;//1:指纹，2:图案

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base onCreate
        // runs.
        lockEnabled = false;
        super.onCreate(savedInstanceState);
        initLockState();
        setContentView(R.layout.activity_wallet_enter_verify);
        // Must follow setContentView, because it looks up views from that layout.
        checkAutoLock();
    }

    private void checkAutoLock() {
        fingerLayout = findViewById(R.id.ll_finger);
        patternLayout = findViewById(R.id.ll_pattern);
        actionText = findViewById(R.id.tv_action);
        fingerTipText = findViewById(R.id.tv_finger_tip);
        findViewById(R.id.iv_close).setOnClickListener(this);
        actionText.setOnClickListener(this);

        lockType = viewModel.getLockType();
        if (lockType == 1) {
            fingerLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
            actionText.setText(StringUtils2.getString(R.string.wallet_pm_unlock_with_pin));
            setupFingerprint();
        } else if (lockType == 2) {
            fingerLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
            actionText.setText(StringUtils2.getString(R.string.wallet_pattern_verify_forgot));
            setupPatternLock();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(clickedViewId == R.id.tv_action) {
            if (lockType == 1) {
                // Kind 4 asks only for the numeric PIN; WalletLockVerifyActivity then returns OK
                // without starting a second check.
                WalletLockVerifyActivity.start(this, 4, false);
            } else if (lockType == 2) {
                // Kind 2 leads, after the PIN, to the pattern screen, and its result comes back
                // here.
                WalletLockVerifyActivity.start(this, 2, false);
            }
        }else if(clickedViewId == R.id.iv_close) {
            cancelAndFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelAndFinish(){
        // No result is set, so the caller sees RESULT_CANCELED.
        sendBroadcast(new Intent("ACTION_WALLET_BACK"));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Order matters: the flag must be true before cancel fires the error callback.
        ignoreFingerError = true;
        cancelSignal.cancel();
        super.onDestroy();
    }

    private void setupPatternLock() {
        PatternLockView patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Patterns of fewer than four dots are marked wrong without any compare; for
                // example, a three-dot swipe never reaches the stored value.
                if (pattern.size() < 4) {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    return;
                }

                // The library turns the dots into a string, which must equal the saved string
                // exactly; getPassword picks the store by the view model's app-lock flag.
                if (PatternLockUtils.patternToString(patternLockView, pattern).equals(viewModel.getPassword())) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    patternLockView.clearPattern();
                } else {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onCleared() {

            }
        });
    }

    /**
     * Message 0 is sent 1500 ms after any red tip and puts back the default gray hint; when
     * several are queued, each one just repeats the reset.
     */
    @SuppressLint("HandlerLeak")
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                fingerTipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify_tip));
                fingerTipText.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
                fingerTipText.setClickable(true);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private void setupFingerprint() {
        // Targets API 23 and passes no crypto object and no handler, so the platform delivers
        // callbacks on the main thread.
        FingerprintManager fm = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        //绑定监听，开始解锁
        fm.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId,
                                              CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                // Only error callbacks are held back by the flag; help and failure text below is
                // always shown.
                if (!ignoreFingerError) {
                    fingerTipText.setText(errString);
                    fingerTipText.setTextColor(getResources().getColor(R.color.color_red));
                    // The red text stays for 1.5 seconds before resetHandler restores the hint.
                    resetHandler.sendEmptyMessageDelayed(0, 1500);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                fingerTipText.setText(helpString);
                fingerTipText.setTextColor(getResources().getColor(R.color.color_red));
                resetHandler.sendEmptyMessageDelayed(0, 1500);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // A matching finger needs no further check; the result goes straight to the
                // caller.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                fingerTipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify_err));
                fingerTipText.setTextColor(getResources().getColor(R.color.color_red));
                resetHandler.sendEmptyMessageDelayed(0, 1500);
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from WalletLockVerifyActivity closes this screen; a cancel leaves the user
        // here to try again.
        if(resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
