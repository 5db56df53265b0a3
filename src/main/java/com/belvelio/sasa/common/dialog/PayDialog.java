/*
 * Builds and runs a payment popup pinned to the bottom of the screen. It shows the payee, the
 * amount and an optional balance taken from a PayDialogInfo, then asks the user to confirm by
 * fingerprint or by a four-digit password. The constructor inflates and fills every view once;
 * show() and dismiss() then animate the panel in and out while dimming and restoring the host
 * activity's window. Results leave only through PayDialogListener: onConfirm after a fingerprint
 * match, and onPasswordEntered with the joined digits. The cancelled flag and cancelSignal are
 * shared by the fingerprint callback, dismiss() and the popup's dismiss listener, so once the
 * dialog closes no later fingerprint match reaches the listener.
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
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.PasswordSoftInputView;
import com.belvelio.sasa.common.view.PasswordView;
import com.belvelio.sasa.common.view.PriceEditText;

import java.util.List;

/**
 * 支付弹框
 */
public class PayDialog implements View.OnClickListener{
    private View rootView;
    private PopupWindow popupWindow;
    private Activity activity;
    /**
     * Used only as the parent for showAtLocation in show(); its own position has no effect because
     * the popup is pinned with Gravity.BOTTOM and zero offsets.
     */
    private View anchorView;         //任一有效的控件

    private View contentView;

    /**
     * Read only inside init(), so changes made to this object after construction never reach the
     * views.
     */
    private PayDialogInfo payInfo;

    private TextView tvTo,tvToTip,tvBalance,tvMethodNum,tvCurrencyType,tvCurrencyType2;
    private ImageView ivImage;
    private TextView tvTip;
    private LinearLayout llPayMethod,llTouch,llPwd;
    private RelativeLayout rlMoney;
    private PasswordView passwordView;
    private PasswordSoftInputView softInputView;
    private PriceEditText priceEditText;

    private boolean fingerprintEnabled;
    /**
     * Set only by markCancelled and never cleared in this class, so after any close the
     * fingerprint callback ignores errors and matches for the rest of this instance's life.
     */
    private boolean cancelled = false;

    /**
     * May be null; both places that call it check first.
     */
    private PayDialogListener listener;
    public interface PayDialogListener{
        /**
         * 确认支付，指纹回调
         */
        void onConfirm(PayDialog dlg);

        /**
         * 密码输入完毕
         */
        void onPasswordEntered(PayDialog dlg, String pwd);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tvTip.setText(StringUtils2.getString(R.string.common_txt_use_password));
                tvTip.setClickable(true);
            }
        }
    };

    /**
     * One signal per dialog, shared by the single fingerprint session and markCancelled.
     */
    private CancellationSignal cancelSignal = new CancellationSignal();

    /**
     * Everything is built here, so the dialog is complete before show(); payInfo must be non-null
     * because init() reads it at once.
     */
    public PayDialog(Activity activity, View anchorView, PayDialogInfo payInfo, PayDialogListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.payInfo = payInfo;
        this.listener = listener;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay, null);
        // Full width and content height, so the panel sizes to its layout. ADJUST_RESIZE lets the
        // window resize when a soft keyboard appears.
        popupWindow = new PopupWindow(rootView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentView = rootView.findViewById(R.id.ll_content);
        tvTo = (TextView) contentView.findViewById(R.id.tv_to);
        tvToTip = (TextView) contentView.findViewById(R.id.tv_to_tip);
        tvBalance = (TextView) contentView.findViewById(R.id.tv_balance);
        tvTip = (TextView) contentView.findViewById(R.id.tv_tip);
        rlMoney = (RelativeLayout) contentView.findViewById(R.id.rl_money);
        llPayMethod = contentView.findViewById(R.id.ll_pay_method);
        llTouch = contentView.findViewById(R.id.ll_touch);
        llPwd = contentView.findViewById(R.id.ll_pwd);
        ivImage = contentView.findViewById(R.id.iv_img);
        tvMethodNum = contentView.findViewById(R.id.tv_method_num);
        passwordView = (PasswordView) contentView.findViewById(R.id.pwd_view);
        softInputView = (PasswordSoftInputView) contentView.findViewById(R.id.soft_view);

        contentView.findViewById(R.id.tv_cancle).setOnClickListener(this);
        tvTip.setOnClickListener(this);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup take key input such as back. With setOutsideTouchable(false),
        // taps outside the panel don't close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Runs on every dismissal, including any that don't go through dismiss(), so the window is
        // always undimmed and the fingerprint session cancelled.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                markCancelled();
            }
        });

        // With showBalance set, the balance and the formatted amount fill the pay-method row.
        // Without it, that row is hidden and rlMoney's content is replaced by the price layout.
        if(payInfo.isShowBalance()){
            tvBalance.setText(payInfo.getBalance());
            tvMethodNum.setText(StringUtils2.formatAmount(payInfo.getAmount()));
            llPayMethod.setVisibility(View.VISIBLE);
        }else{
            llPayMethod.setVisibility(View.GONE);

            rlMoney.removeAllViews();
            View pricerView = LayoutInflater.from(activity).inflate(R.layout.include_pay_price_dialog, null);
            rlMoney.addView(pricerView);
        }

        // These lookups come after the rlMoney swap so they find the views inside whichever money
        // layout is now attached.
        tvCurrencyType = (TextView) contentView.findViewById(R.id.tv_currency_type);
        tvCurrencyType2 = (TextView) contentView.findViewById(R.id.tv_currency_type2);
        // largeAmount chooses which currency tag shows the label; no tag is shown when
        // currencyLabel is null or empty.
        if(!TextUtils.isEmpty(payInfo.currencyLabel)){
            showCurrencyLabel(payInfo.largeAmount ? tvCurrencyType2 : tvCurrencyType);
        }
        priceEditText = (PriceEditText) contentView.findViewById(R.id.tv_price);
        tvTo.setText(payInfo.payee);
        tvBalance.setText(payInfo.balance);

        // Large transfers show amount passed through formatPrice at text size 30 and hide the
        // payee tip; all other cases show price exactly as given.
        if (payInfo.largeAmount) {
            // 大额转账
            tvToTip.setVisibility(View.GONE);
            priceEditText.setText(StringUtils2.formatPrice(payInfo.amount));
            priceEditText.setTextSize(30);
        } else {
            priceEditText.setText(payInfo.price);
        }

        // Image sources are tried in this order: a positive resource id, then a URL, then an
        // avatar loaded by name and key. For example, imageRes 0 with imageUrl and imageKey null
        // takes the third branch: the image is hidden and both payee texts become 16 and bold.
        if (payInfo.imageRes > 0) {
            ivImage.setImageResource(payInfo.imageRes);
        } else if (!TextUtils.isEmpty(payInfo.imageUrl)) {
            ImageUtils.loadImageWithDefault(ivImage, payInfo.imageUrl);
        } else if (TextUtils.isEmpty(payInfo.imageKey)) {
            ivImage.setVisibility(View.GONE);
            tvTo.setTextSize(16);
            tvToTip.setTextSize(16);
            tvTo.getPaint().setFakeBoldText(true);
            tvToTip.getPaint().setFakeBoldText(true);
        } else {
            ImageUtils.loadAvatar(ivImage, payInfo.imageName, payInfo.imageKey);
        }

        // Fingerprint entry is used only when the device state is 1 and the wallet holds a
        // fingerprint token; otherwise password entry starts. Either path sets both layouts, so
        // exactly one of llTouch and llPwd is visible.
        fingerprintEnabled = DeviceUtils.getFingerprintState(activity,false) == 1;
        if(fingerprintEnabled && WalletSp.getInstance().hasFingerToken()){
            showFingerprintVerify();
        }else{
            showPasswordVerify();
        }
    }

    /**
     * Returns with no change when the lookup found no such view in the current money layout;
     * otherwise shows the label on a rounded background of labelColor with radius 5.
     */
    private void showCurrencyLabel(TextView textView) {
        if (textView == null) {
            return;
        }

        textView.setText(payInfo.currencyLabel);
        textView.setBackground(GradientUtil.createRoundedBackground(activity, payInfo.labelColor, 5));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Dims or restores the whole host activity window; show() passes 0.7 and every close path
     * passes 1.0.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // 此行非常重要，不添加不能实现效果
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel closes the dialog; tapping the tip switches to password entry. The fingerprint
        // callback turns the tip's clickability off while it shows a message, and the handler
        // turns it back on.
        if(id == R.id.tv_cancle){
            dismiss();
        }else if(id == R.id.tv_tip){
            showPasswordVerify();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showFingerprintVerify() {
        llPwd.setVisibility(View.GONE);
        llTouch.setVisibility(View.VISIBLE);

        FingerprintManager mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mFingerprintManager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                //被取消了不再处理
                if (!cancelled) {
                    tvTip.setText(errString);
                    tvTip.setClickable(false);
                    handler.sendEmptyMessageDelayed(0, 1500);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                tvTip.setText(helpString);
                tvTip.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1500);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Besides cancellation, a match is dropped once the user has switched to password.
                // showPasswordVerify hides llTouch but doesn't cancel the session, so this check
                // is what stops a late match from confirming.
                if (cancelled || llTouch.getVisibility() != View.VISIBLE) {
                    return;
                }
                tvTip.setClickable(false);
                if (listener != null) {
                    listener.onConfirm(PayDialog.this);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                tvTip.setText(StringUtils2.getString(R.string.common_tip_fingerprint_fail));
                tvTip.setClickable(false);
                handler.sendEmptyMessageDelayed(0, 1500);
            }
        }, null);
    }

    private void showPasswordVerify() {
        llTouch.setVisibility(View.GONE);
        llPwd.setVisibility(View.VISIBLE);

        // Both the masked display and the input pad are set to four digits, so onPasswordComplete
        // fires on the fourth digit; each change copies the digits into the display.
        passwordView.getBuilder().setPasswordVisible(false).setPasswordLength(4).build();
        softInputView.setPasswordLength(4).setOnPasswordChangeListener(new PasswordSoftInputView.OnPasswordInputListener() {
            @Override
            public void onPasswordChanged(List<String> passwordList) {
                passwordView.setPassWordKeys(passwordList);
            }

            @Override
            public void onPasswordComplete(List<String> passwordList) {
                if (listener != null) {
                    listener.onPasswordEntered(PayDialog.this, softInputView.joinPassword(passwordList));
                }
            }
        });
    }

    /**
     * Clears the entered digits from both views and restores the cell styling so another password
     * can be typed; nothing in this class calls it.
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
        // Runs from dismiss() and again from the dismiss listener on the same close; cancelling an
        // already cancelled signal has no further effect.
        cancelled = true;
        cancelSignal.cancel();
    }

    public void show() {
        // The enter animation is started on the content just before the popup is shown, so it
        // plays as the panel appears.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.iphone_ui_in);
        contentView.startAnimation(animation);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.7f);
    }

    public void dismiss() {
        // A second call after the popup has closed does nothing.
        if (!popupWindow.isShowing()) {
            return;
        }
        markCancelled();
        // Drops any pending tip restore so the handler doesn't update views after the close.
        handler.removeMessages(0);

        // Below API 26 the popup closes at once with no exit animation. From API 26 on, the exit
        // animation plays first and the close is posted when it ends.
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
                    // Posted rather than run inside the animation callback, so the dismissal
                    // happens on a later pass of the looper.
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

    /**
     * Plain holder that PayDialog reads through package-private fields. Unset values keep their
     * defaults (null, false, 0), which send init() to its fallbacks; for example, imageRes 0 skips
     * the resource image.
     */
    public static final class PayDialogInfo {
        String payee;
        String balance;                     //可用余额
        String price;
        boolean largeAmount;                // 是否为大额转账
        /**
         * Shown for large transfers and in the pay-method row; price is the text shown otherwise.
         */
        String amount;
        boolean showBalance;
        int imageRes;
        String imageName;
        String imageUrl;
        String imageKey;
        String currencyLabel;               // 币种代号
        String labelColor;                  // 币种标识背景

        public PayDialogInfo() {
        }

        public void setCurrencyLabel(String currencyLabel) {
            this.currencyLabel = currencyLabel;
        }

        public void setLabelColor(String labelColor) {
            this.labelColor = labelColor;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setPayee(String payee) {
            this.payee = payee;
        }

        public void setImageKey(String imageKey) {
            this.imageKey = imageKey;
        }

        public void setPrice(String price){
            this.price = price;
        }

        public boolean isShowBalance() {
            return showBalance;
        }

        public void setShowBalance(boolean showBalance) {
            this.showBalance = showBalance;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setLargeAmount(boolean largeAmount) {
            this.largeAmount = largeAmount;
        }
    }
}
