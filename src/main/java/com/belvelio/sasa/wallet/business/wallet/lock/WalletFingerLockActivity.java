/*
 * Runs a fingerprint check on its own screen and returns RESULT_OK to the caller when a finger
 * matches. A new scan starts in every onResume and is canceled in every onPause, so the sensor is
 * only read while the screen is in front. The paused flag makes the callback ignore, once, the
 * error that such a cancel produces. The shared callback shows help, failure and error text in
 * red, and resetHandler puts the default title text back after 1.5 seconds.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

public class WalletFingerLockActivity extends WalletBaseActivity<WalletLockViewModel> {
    /**
     * Replaced on each scan, because a canceled signal stays canceled and cannot start another.
     */
    private CancellationSignal cancelSignal;
    /**
     * Set in onPause and cleared again by the error that the cancel then delivers.
     */
    private boolean paused;
    private boolean appLock;

    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already holds false during its own
        // onCreate.
        lockEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_finger);
        appLock = getIntent().getBooleanExtra("app_lock", false);
        // Selects which store the view model reads from; it is passed on from the caller's
        // app_lock extra.
        viewModel.setAppLock(appLock);
        checkAutoLock();
    }

    private void checkAutoLock() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setTitle(StringUtils2.getString(R.string.wallet_pm_finger_verify));
        // The left title text is emptied, and its click reaches onClick, which finishes the
        // screen.
        mTitleBar.setLeftText("").setOnClickListener(this);
        tipText = findViewById(R.id.tv_tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAuthentication();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Cancelling here triggers onAuthenticationError, which sees paused and only resets it.
        cancelSignal.cancel();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startAuthentication() {
        FingerprintManager fm = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        //绑定监听，开始解锁
        cancelSignal = new CancellationSignal();
        // A null handler makes the platform deliver callbacks on the main thread.
        fm.authenticate(null, cancelSignal, 0, authCallback, null);
    }

    @SuppressLint("HandlerLeak")
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify));
                tipText.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
                tipText.setClickable(true);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId,
                                          CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            if (!paused) {
                tipText.setText(errString);
                tipText.setTextColor(getResources().getColor(R.color.color_red));
                resetHandler.sendEmptyMessageDelayed(0, 1500);
            } else {
                // Consumes the cancel-induced error, so the next real error is shown again.
                paused = false;
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            tipText.setText(helpString);
            tipText.setTextColor(getResources().getColor(R.color.color_red));
            resetHandler.sendEmptyMessageDelayed(0, 1500);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            setResult(Activity.RESULT_OK);
            // WalletLockVerifyActivity copies this OK as its own result.
            finish();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            tipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify_err));
            tipText.setTextColor(getResources().getColor(R.color.color_red));
            resetHandler.sendEmptyMessageDelayed(0, 1500);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Finishing without setResult returns RESULT_CANCELED, which WalletLockVerifyActivity
        // passes on.
        if(clickedViewId == R.id.titleLeftTv) {
            finish();
        }
    }
}
