/*
 * Shows a popup pinned to the bottom of the screen that only verifies the user, with no payment
 * details. It offers a fingerprint prompt when the device and wallet allow it, otherwise a
 * four-digit password pad, and a title line names the current mode. The constructor builds
 * everything; show() and dismiss() animate the panel and dim or restore the activity window.
 * Results go to PayVerifyListener: onConfirm after a fingerprint match, and onPasswordEntered with
 * the joined digits. The cancelled flag and cancelSignal are shared by the fingerprint callback,
 * the close paths and the tap that switches to password; once set, they stop fingerprint results
 * for the rest of this instance's life.
 */
package com.belvelio.sasa.common.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.PasswordSoftInputView;
import com.belvelio.sasa.common.view.PasswordView;

import java.util.List;

public class PayVerifyDialog implements View.OnClickListener{
    private View rootView;
    private PopupWindow popupWindow;
    private Activity activity;
    private View anchorView;

    private View contentView;
    private TextView payTipView,tipView;
    private LinearLayout touchLayout,pwdLayout;
    private PasswordView passwordView;
    private PasswordSoftInputView softInputView;

    private boolean fingerprintEnabled;
    /**
     * Set only by markCancelled and never cleared in this class.
     */
    private boolean cancelled = false;

    private PayVerifyListener listener;
    public interface PayVerifyListener{
        /**
         * 确认支付，指纹回调
         */
        void onConfirm(PayVerifyDialog dlg);
        /**
         * 密码输入完毕
         */
        void onPasswordEntered(PayVerifyDialog dlg, String pwd);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tipView.setText(StringUtils2.getString(R.string.common_txt_use_password));
                tipView.setClickable(true);
            }
        }
    };

    private CancellationSignal cancelSignal = new CancellationSignal();

    /**
     * Everything is built here; there is no payment data, only the activity, an anchor for
     * showAtLocation and a listener that may be null.
     */
    public PayVerifyDialog(Activity activity, View anchorView, PayVerifyListener listener){
        this.activity = activity;
        this.anchorView = anchorView;
        this.listener = listener;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_only_pay, null);
        popupWindow = new PopupWindow(rootView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentView = rootView.findViewById(R.id.ll_content);
        payTipView = (TextView) contentView.findViewById(R.id.tv_pay_tip);
        tipView = (TextView) contentView.findViewById(R.id.tv_tip);
        touchLayout = contentView.findViewById(R.id.ll_touch);
        pwdLayout = contentView.findViewById(R.id.ll_pwd);
        passwordView = (PasswordView) contentView.findViewById(R.id.pwd_view);
        softInputView = (PasswordSoftInputView) contentView.findViewById(R.id.soft_view);

        contentView.findViewById(R.id.rl_close).setOnClickListener(this);
        tipView.setOnClickListener(this);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Runs on every dismissal, including any that don't go through dismiss(), so the window is
        // undimmed and the fingerprint session cancelled.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                markCancelled();
            }
        });

        // Fingerprint entry is used only when the device state is 1 and the wallet holds a
        // fingerprint token; otherwise the password pad shows.
        fingerprintEnabled = DeviceUtils.getFingerprintState(activity,false) == 1;
        if(fingerprintEnabled && WalletSp.getInstance().hasFingerToken()){
            showFingerprintVerify();
        }else{
            showPasswordVerify();
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // 此行非常重要，不添加不能实现效果
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Switching to password first cancels the running fingerprint session and sets the flag.
        // Because of that, a match arriving afterwards is dropped, which is why the success
        // callback checks only cancelled.
        if(id == R.id.rl_close){
            dismiss();
        }else if(id == R.id.tv_tip){
            markCancelled();
            showPasswordVerify();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showFingerprintVerify() {
        payTipView.setText(StringUtils2.getString(R.string.wallet_txt_verify_touch_id));
        pwdLayout.setVisibility(View.GONE);
        touchLayout.setVisibility(View.VISIBLE);

        FingerprintManager mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mFingerprintManager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                //被取消了不再处理
                if (!cancelled) {
                    tipView.setText(errString);
                    tipView.setClickable(false);
                    handler.sendEmptyMessageDelayed(0, 1500);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                tipView.setText(helpString);
                tipView.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1500);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (cancelled) {
                    return;
                }
                tipView.setClickable(false);
                if (listener != null) {
                    listener.onConfirm(PayVerifyDialog.this);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                tipView.setText(StringUtils2.getString(R.string.common_tip_fingerprint_fail));
                tipView.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1500);
            }
        }, null);
    }

    private void showPasswordVerify() {
        // Sets the title to the password prompt. Both views are set to four digits, so completion
        // fires on the fourth digit; each change copies the digits into the masked display.
        payTipView.setText(StringUtils2.getString(R.string.wallet_txt_verify_password));
        touchLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.VISIBLE);

        passwordView.getBuilder().setPasswordVisible(false).setPasswordLength(4).build();
        softInputView.setPasswordLength(4).setOnPasswordChangeListener(new PasswordSoftInputView.OnPasswordInputListener() {
            @Override
            public void onPasswordChanged(List<String> passwordList) {
                passwordView.setPassWordKeys(passwordList);
            }

            @Override
            public void onPasswordComplete(List<String> passwordList) {
                if (listener != null) {
                    listener.onPasswordEntered(PayVerifyDialog.this, softInputView.joinPassword(passwordList));
                }
            }
        });
    }

    /**
     * Clears the entered digits and restores the cell styling so another password can be typed;
     * nothing in this class calls it.
     */
    public void reset() {
        passwordView.reset();
        softInputView.clearPassword();
        passwordView.resetCellStyle();
    }

    /**
     * 取消弹框时调用
     */
    private void markCancelled() {
        // Reached from the close button, the tip tap, dismiss() and the dismiss listener;
        // cancelling an already cancelled signal has no further effect.
        cancelled = true;
        cancelSignal.cancel();
    }

    public void show() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.iphone_ui_in);
        contentView.startAnimation(animation);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Dims the activity window to 0.7 once the popup is placed at the bottom.
        setWindowAlpha(0.7f);
    }

    public void dismiss() {
        // A second call after the popup has closed does nothing.
        if (!popupWindow.isShowing()) {
            return;
        }
        markCancelled();
        handler.removeMessages(0);

        // Below API 26 the popup closes at once. From API 26 on, the exit animation plays first
        // and the close is posted when it ends, so the dismissal runs on a later pass of the
        // looper.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
            popupWindow.dismiss();
            setWindowAlpha(1.0f);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.iphone_ui_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setWindowAlpha(1.0f);
                            popupWindow.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.startAnimation(animation);
        }
    }
}
