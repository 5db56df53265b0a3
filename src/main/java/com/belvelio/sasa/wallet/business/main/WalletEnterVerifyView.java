/*
 * Shows a wallet or app-lock verification screen that asks for either a fingerprint or a drawn
 * pattern. The lock type comes from LockManager when the host fragment is an
 * AppLockEnterVerifyFragment, and from the view model otherwise. setup must run before updateView
 * or the unlock calls, because they read the fragment, view model and callback it stores. Pattern
 * results, with a running failure count, and taps on the forgot text are passed to VerifyCallback.
 * Fingerprint unlock is handed to TouchUnLockDialog through the host fragment.
 */
package com.belvelio.sasa.wallet.business.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.wallet.lock.AppLockEnterVerifyFragment;
import com.belvelio.sasa.wallet.business.wallet.lock.TouchUnLockDialog;

import java.util.List;

public class WalletEnterVerifyView extends RelativeLayout {

    private Fragment fragment;
    private ManageBillerViewModel viewModel;
    /**
     * Set only in setup, and never cleared, so once this view has had an app-lock fragment it
     * stays in app-lock mode.
     */
    private boolean appLock;
    private VerifyCallback callback;
    private LinearLayout fingerLayout;
    private LinearLayout patternLayout;
    private TextView actionText;
    private TextView fingerTipText;
    private TextView patternTipText;
    /**
     * 1 shows the fingerprint layout and 2 shows the pattern layout; any other value leaves the
     * current visibility untouched.
     */
    private int verifyType;
    /**
     * Reset to 0 by setup and raised by one for each wrong pattern of four or more dots, so a
     * third mismatch after setup reports onFailure(3).
     */
    private int failCount;
    /**
     * Keeps repeated updateView calls from stacking more than one listener on the pattern grid.
     */
    private boolean patternListenerAdded;

    /**
     * Each constructor calls initView, so the child view fields are filled before setup or
     * updateView can use them.
     */
    public WalletEnterVerifyView(Context context) {
        super(context);
        initView();
    }

    public WalletEnterVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WalletEnterVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Also resets failCount, so calling setup again restarts the count that is passed to
     * onFailure.
     */
    public void setup(Fragment f, ManageBillerViewModel vm, VerifyCallback callback) {
        this.fragment = f;
        this.viewModel = vm;
        this.callback = callback;
        failCount = 0;

        if (fragment instanceof AppLockEnterVerifyFragment) {
            appLock = true;
        }

        updateView();
    }

    /**
     * Reads the lock type again on each call, so calling it after the lock setting changes
     * switches the layout. In both modes the action text gets the app-lock label or the wallet
     * label depending on appLock.
     */
    public void updateView() {
        if (appLock) {
            verifyType = LockManager.getInstance().getLockType();
        } else {
            verifyType = viewModel.getLockMode();
        }

        if (verifyType == 1) {
            fingerLayout.setVisibility(VISIBLE);
            patternLayout.setVisibility(GONE);
            actionText.setText(StringUtils2.getString(appLock ? R.string.login_btn_txt_forget__ : R.string.wallet_pattern_verify_forgot));

        } else if (verifyType == 2) {
            fingerLayout.setVisibility(GONE);
            // The wrong-pattern tip starts hidden each time the pattern layout is shown.
            patternTipText.setVisibility(INVISIBLE);
            patternLayout.setVisibility(VISIBLE);
            actionText.setText(StringUtils2.getString(appLock ? R.string.login_btn_txt_forget__ : R.string.wallet_pattern_verify_forgot));
            setupPatternLock();
        }
    }

    /**
     * Does nothing unless fingerprint mode is active, while onTouchClick opens the same dialog
     * with the same 4096 value in any mode.
     */
    public void showTouchUnlock() {
        if (verifyType == 1) {
            TouchUnLockDialog.startForResult(fragment, appLock, 4096);
        }

    }

    private void initView() {
        // Inflates the layout into this view as its root, so the findViewById calls below find the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_wallet_enter_verify, this);
        fingerLayout = (LinearLayout) findViewById(R.id.ll_finger);
        patternLayout = (LinearLayout) findViewById(R.id.ll_pattern);
        actionText = (TextView) findViewById(R.id.tv_action);
        fingerTipText = (TextView) findViewById(R.id.tv_finger_tip);
        patternTipText = (TextView) findViewById(R.id.tv_pattern_tip);

        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.tv_touch).setOnClickListener(v -> onTouchClick(v));
        actionText.setOnClickListener(v -> onActionClick(v));
    }

    private static void onCloseClick(View v) {
        
    }

    private void onTouchClick(View v) {
        TouchUnLockDialog.startForResult(fragment, appLock, 4096);
    }

    private void onActionClick(View v) {
        // Taps are ignored until setup has supplied a callback.
        if (callback != null) {
            callback.onForgot();
        }
    }

    private void setupPatternLock() {
        if (patternListenerAdded) {
            return;
        }
        patternListenerAdded = true;
        PatternLockView patternLockView = (PatternLockView) findViewById(R.id.pattern_lock);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // a pattern needs at least 4 dots
                if (pattern.size() < 4) {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    patternTipText.setVisibility(VISIBLE);
                } else {
                    String currentPassword = PatternLockUtils.patternToString(patternLockView, pattern);
                    String savedPin = WalletLockSp.getInstance().getPattern();

                    // In app-lock mode the drawn pattern string is compared with the LockManager
                    // pattern; otherwise it is compared with the WalletLockSp pattern, which is
                    // read on every attempt either way.
                    if (currentPassword.equals(appLock ? LockManager.getInstance().getLockPattern() : savedPin)) {
                        patternTipText.setVisibility(INVISIBLE);

                        if (callback != null) {
                            callback.onSuccess();
                        }
                        
                    } else {
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                        patternTipText.setVisibility(VISIBLE);
                        failCount++;

                        if (callback != null) {
                            callback.onFailure(failCount);
                        }
                    }
                }

                // Runs after every completed pattern, whether it matched or not, so the grid is
                // cleared for the next try.
                patternLockView.clearPattern();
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
     * onSuccess runs on a matching pattern, onFailure gets the number of mismatches since the last
     * setup, and onForgot runs from the action text.
     */
    public interface VerifyCallback {
        void onSuccess();

        void onFailure(int failCount);

        void onForgot();
    }
}
