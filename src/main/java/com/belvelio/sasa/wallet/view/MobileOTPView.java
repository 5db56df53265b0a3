/*
 * Combines an area-code picker, a phone number field, an OTP field and a get-code button into one
 * view that reports to an OtpListener. Tapping get-code validates the code and number and asks the
 * listener to send an OTP. If the listener returns true, a Handler starts a countdown that
 * disables the button and ticks once per second. Pressing done in the OTP field validates all
 * three inputs, hides the keyboard and submits them with the plus sign stripped from the area
 * code. The countdown is cancelled when the view leaves the window.
 */
package com.belvelio.sasa.wallet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;

/**
 * 手机号和验证码的输入
 *
 */
public class MobileOTPView extends LinearLayout {

    public EditText phoneNumberInput;
    public EditText otpInput;
    private TextView areaCodeView;
    private Button getCodeButton;

    public MobileOTPView(Context context) {
        super(context);
        initView(context);
    }

    public MobileOTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MobileOTPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private Context context;
    /**
     * Seconds left in the countdown, decremented on each tick and reset to 60 when it reaches
     * zero.
     */
    private int countdown = 60;
    /**
     * Last values read on a get-code tap; countryCode also seeds the area-code text in initView.
     */
    private String countryCode = "";
    private String phoneNumber = "";

    private OtpListener listener;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.otp_get_code) {
                // With no listener set, get-code taps do nothing, not even validation.
                if (listener != null) {
                    // 输入区号和手机号码后，点击获取验证码
                    phoneNumber = phoneNumberInput.getText().toString();
                    // The plus sign is kept on this path, so onRequestOtp gets the code exactly as
                    // displayed.
                    countryCode = areaCodeView.getText().toString();
                    if (TextUtils.isEmpty(countryCode)) {
                        ToastUtil.showCustomToastRes(R.string.wallet_tip_select_country_code);
                        return;
                    }
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtil.showCustomToastRes(R.string.wallet_tip_enter_phone);
                        return;
                    }
                    // Clears any pending tick before a new countdown can start, so two tick chains
                    // do not run at once.
                    countdownHandler.removeMessages(0);
                    // Only a true result starts the countdown; false leaves the button enabled for
                    // another try.
                    if (listener.onRequestOtp(countryCode, phoneNumber)) {
                        // 获取验证码
                        startCountdown();
                    }
                }
            } else if (id == R.id.otp_area_code && listener != null) {
                listener.onAreaCodeClick();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Each tick shows the current value and then decrements it, so the button reads
                // 60s, 59s, and so on down to 1s. The next tick shows the resend text, re-enables
                // the button and resets the count to 60.
                if (countdown > 0) {
                    getCodeButton.setClickable(false);
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText((countdown--) + "s");

                    // 延迟1s执行
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    getCodeButton.setText(StringUtils2.getString(R.string.common_ctrl_resend_otp));
                    getCodeButton.setClickable(true);
                    getCodeButton.setEnabled(true);
                    countdown = 60;
                }
            }
        }
    };

    /**
     * 设置监听
     * @param listener
     */
    public void setOnMobileOTPListener(OtpListener listener) {
        this.listener = listener;
    }

    /**
     * Posts an immediate first tick; the count starts from whatever countdown currently holds.
     */
    public void startCountdown() {
        countdownHandler.sendEmptyMessage(0);
    }

    public void setCountryCode(String code) {
        setCountryCodeText(code, true);
    }

    /**
     * Passing false removes the picker's drawables and its click handling. Passing true later does
     * not restore them.
     */
    public void setCountryCodeText(String code, boolean enabled) {
        areaCodeView.setText(code);

        // 如果不可用，不可点击
        if (!enabled) {
            areaCodeView.setCompoundDrawables(null, null, null, null);
            areaCodeView.setClickable(false);
        }
    }

    /**
     * Returns the displayed code without plus signs, so "+44" becomes "44".
     */
    public String getCountryCode() {
        return areaCodeView.getText().toString().replace("+", "");
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.view_phone_otp, this, true);

        phoneNumberInput = findViewById(R.id.otp_phone_num);
        otpInput = findViewById(R.id.otp_code);
        areaCodeView = findViewById(R.id.otp_area_code);
        getCodeButton = findViewById(R.id.otp_get_code);

        // 限制最大长度
        phoneNumberInput.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.input_max_mobile))});
        otpInput.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.input_max_otp))});

        areaCodeView.setText(countryCode);
        getCodeButton.setOnClickListener(clickListener);
        areaCodeView.setOnClickListener(clickListener);

        // 验证码输入结束时
        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is handled. Every path returns false, so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String countryCode = areaCodeView.getText().toString();
                    String otp = otpInput.getText().toString();
                    String mobile = phoneNumberInput.getText().toString();

                    if (TextUtils.isEmpty(countryCode)) {
                        ToastUtil.showCustomToastRes(R.string.wallet_tip_select_country_code);
                        return false;
                    }
                    // Submission sends the code without the plus sign, unlike onRequestOtp, which
                    // gets it as shown.
                    countryCode = countryCode.replace("+", "");
                    if (TextUtils.isEmpty(mobile)) {
                        ToastUtil.showCustomToastRes(R.string.wallet_tip_enter_phone);
                        return false;
                    }
                    if (TextUtils.isEmpty(otp)) {
                        ToastUtil.showCustomToastRes(R.string.wallet_bind_ec_input_otp);
                        return false;
                    }

                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Validation toasts appear even without a listener; this check guards only the
                    // submission.
                    if (listener != null) {
                        listener.onSubmitOtp(countryCode, mobile, otp);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the ticks so none reach the button after detaching. countdown is not reset, so a
        // later startCountdown continues from the remaining value.
        countdownHandler.removeMessages(0);
    }

    public interface OtpListener {
        /**
         * Return true when the request was accepted, which starts the countdown.
         */
        boolean onRequestOtp(String countryCode, String phoneNumber);
        void onAreaCodeClick();

        /**
         * 提交时
         * @param countryCode
         * @param phoneNumber
         * @param otpCode
         */
        void onSubmitOtp(String countryCode, String phoneNumber, String otpCode);
    }
}
