/*
 * Email sign-up verification step. It receives a RegOrLoginBean, asks the view model to send a
 * verification link as soon as it opens, and shows a resend countdown whose clickable span sends
 * the link again. Any value from the size LiveData enables Continue, and Continue asks the view
 * model to register the bean. A non-null register result sets up the session and opens the main
 * screen on tab 3.
 */
package com.belvelio.sasa.main.business.user.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeModel;

public class RegisterVerifyEmailActivity extends AbsLifecycleActivity<GetVerificationCodeModel> {

    private RegOrLoginBean regOrLoginBean;
    private TextView continueTv;
    private TextView countdownTv;
    /**
     * One span instance is reattached to each new countdown text, so its click always resends
     * through refreshBean.
     */
    private ClickableLinkSpan resendSpan;

    public static void launch(Context context, RegOrLoginBean bean) {
        context.startActivity(new Intent(context, RegisterVerifyEmailActivity.class).putExtra("REG_OR_LOGIN_BEAN", bean));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIpStatusBar();
        setContentView(R.layout.activity_verify_email_register);
        continueTv = findViewById(R.id.tv_continue);
        countdownTv = findViewById(R.id.tv_countdown);
        regOrLoginBean = (RegOrLoginBean) getIntent().getSerializableExtra("REG_OR_LOGIN_BEAN");
        // The first link is sent on creation, with no user action needed.
        viewModel.sendVerifyLink(regOrLoginBean);
        // The link movement method makes the span clickable, and the transparent highlight hides
        // the press color.
        countdownTv.setHighlightColor(Color.TRANSPARENT);
        countdownTv.setMovementMethod(LinkMovementMethod.getInstance());
        resendSpan = new ClickableLinkSpan(this, null, this::refreshBean);
    }

    private void refreshBean(Object o) {
        // Reads the bean from the intent again before resending, so a resend always uses the bean
        // the screen was launched with.
        regOrLoginBean = (RegOrLoginBean) getIntent().getSerializableExtra("REG_OR_LOGIN_BEAN");
        viewModel.sendVerifyLink(regOrLoginBean);
    }


    public void onVerifyEmailClick(View v) {
        if (v.getId() == R.id.tv_continue) {
            viewModel.registerUser(regOrLoginBean);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRegisterResult().observe(this, this::onLoginSuccess);
        viewModel.getSizeLiveData().observe(this, this::enableContinue);
        viewModel.getCountdown().observe(this, this::updateCountdown);
    }

    private void onLoginSuccess(UserInfo bean) {
        handleLogin(bean, 3);
    }


    private void enableContinue(Integer o) {
        // The emitted value is ignored; any emission enables Continue.
        continueTv.setEnabled(true);
    }

    private void updateCountdown(Integer countdown) {
        // Both branches start the span at index 27. At zero the text is a single resend prompt and
        // the span ends at 33. Otherwise the span ends at the combined length of v1 and v2: for
        // example a v1 of length L and a countdown of 15 give v2 "15 s" and an end of L+4.
        if (countdown == 0) {
            setCountdownText(true, 33, StringUtils2.getString(R.string.text_get_email_otp));
        } else {
            String v1 = StringUtils2.getString(R.string.text_get_email_otp_v1);
            String v2 = countdown + " s";
            String v3 = StringUtils2.getString(R.string.text_get_email_otp_v2);
            setCountdownText(false, v1.length() + v2.length(), v1, v2, v3);
        }
    }

    private void setCountdownText(boolean enabled, int end, String... values) {
        // The label is disabled while counting and enabled only when the countdown reaches zero.
        countdownTv.setEnabled(enabled);
        String text = enabled ? values[0] : values[0] + values[1] + values[2];
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(resendSpan, 27, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        countdownTv.setText(spannableString);
    }

    /**
     * A null user is ignored. Otherwise the connection starts, the user is stored and the per-user
     * database is selected before the main screen opens. Only after that is the login event
     * posted, loading hidden and this screen finished.
     */
    private void handleLogin(@Nullable UserInfo bean, int defaultTab) {
        if (bean != null) {
            //连网
            PacketSender.startConnect();
            //配置用户信息
            UserCookies.getInstance().setUserInfo(bean);
            DbManager.switchDb(bean.getUserId());
            MainActivity.launch(activity, defaultTab);
            LiveBus.getInstance().post(LiveBusKey.LOGIN_TO_MAIN, Boolean.valueOf(true));
            DialogHelper.hideLoading();
            finish();
        }
    }
}
