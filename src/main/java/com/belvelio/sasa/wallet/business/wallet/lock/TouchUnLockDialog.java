/*
 * Activity styled as a dialog that runs a fingerprint check through FingerprintManager and returns
 * RESULT_OK on success. The check starts in every onResume, and a shared CancellationSignal stops
 * it on cancel or destroy. Recognized and unrecognized failures turn the tip red, and a delayed
 * handler message 0 restores it after 1.5 s. A hard error keeps the red tip, records the time
 * through WalletLockSp, and uses the app_lock extra to choose its description text.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;

public class TouchUnLockDialog extends Activity {
    private TextView tipText;
    private TextView descText;
    /**
     * Chooses the app-lock or the wallet description text shown on an authentication error.
     */
    private boolean appLock;

    /**
     * Set in onPause, so the error that arrives after a pause leaves the UI unchanged; that error
     * callback then clears it.
     */
    private boolean paused;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify_tip));
                tipText.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
                tipText.setClickable(true);
            }
        }
    };
    private CancellationSignal cancelSignal = new CancellationSignal();

    /**
     * The dialog is started from the fragment, so the result goes to that fragment's
     * onActivityResult with the given requestCode.
     */
    public static void startForResult(Fragment pop, boolean applock, int requestCode) {
        Intent intent = new Intent(pop.getActivity(), TouchUnLockDialog.class);
        intent.putExtra("app_lock", applock);
        pop.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_touch_unlock);
        appLock = getIntent().getBooleanExtra("app_lock", false);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Authentication restarts on every resume, including the return from a pause.
        startFingerprintAuth();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.tv_tip);
        descText = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.tv_cancel).setOnClickListener((v) -> onCancelClick(v));
    }

    /**
     * Finishing without setResult leaves RESULT_CANCELED, so the caller does not unlock.
     */
    private void onCancelClick(View v) {
        cancelSignal.cancel();
        finish();
    }

    @TargetApi(23)
    public void startFingerprintAuth() {
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // Passing null as the crypto object makes this a plain fingerprint match, and the null
        // handler delivers callbacks on the main looper.
        manager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                if (!paused) {
                    tipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify_err_tip));
                    tipText.setTextColor(getResources().getColor(R.color.color_red));
                    descText.setText(StringUtils2.getString(appLock ? R.string.app_lock_pm_finger_verify_err_desc : R.string.wallet_pm_finger_verify_err_desc));
                    handler.removeMessages(0);

                    // The error time is recorded only when the error is handled while not paused.
                    WalletLockSp.getInstance().updateTouchErrTime();
                } else {
                    paused = false;
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                //可识别错误处理
                tipText.setText(helpString);
                tipText.setTextColor(getResources().getColor(R.color.color_red));
                // Shows the system's help text in red, then restores the normal tip 1500 ms later.
                handler.sendEmptyMessageDelayed(0, 1500);//1.5s后恢复
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // RESULT_OK is what AppLockEnterVerifyFragment's onActivityResult checks before
                // unlocking.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                //不可识别错误处理
                tipText.setText(StringUtils2.getString(R.string.wallet_pm_finger_verify_err));
                tipText.setTextColor(getResources().getColor(R.color.color_red));
                handler.sendEmptyMessageDelayed(0, 1500);//1.5s后恢复
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the sensor listening once the activity is gone.
        cancelSignal.cancel();
        super.onDestroy();
    }
}
