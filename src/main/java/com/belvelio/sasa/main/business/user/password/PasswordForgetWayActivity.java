/*
 * Lets the user pick email or phone as the route for resetting a password and starts
 * PasswordForgetEmailActivity or PasswordForgetPhoneActivity, passing the TAGGING value on. With
 * TAGGING 1, each option shows the saved email or mobile as link text and is disabled when that
 * value is missing. When both are missing, a dialog offers to navigate to mobile binding. With any
 * other TAGGING, the options keep their layout state and show no saved values.
 */
package com.belvelio.sasa.main.business.user.password;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

public class PasswordForgetWayActivity extends AbsLifecycleActivity<RegisterViewModel> {

    private int wayType;

    public static void start(Context context, int tagging) {
        context.startActivity(new Intent(context, PasswordForgetWayActivity.class).putExtra("TAGGING", tagging));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_password_forget_way);

        // The TAGGING extra is kept as wayType and handed on unchanged to the next screen.
        wayType = getIntent().getIntExtra("TAGGING", 0);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        TextView tvItemEmailDs = findViewById(R.id.tv_item_ds_1);
        TextView tvItemPhoneDs = findViewById(R.id.tv_item_ds_2);
        ConstraintLayout clResetEmail = findViewById(R.id.cl_reset_email);
        ConstraintLayout clResetPhone = findViewById(R.id.cl_reset_phone_number);

        tvTitle.setText(StringUtils2.getString(R.string.login_btn_forget_password));
        tvTitleDs.setText(StringUtils2.getString(R.string.text_forgot_password_ds));

        // Both flags come from the saved user info and decide item enabling and whether the bind
        // dialog appears.
        boolean haveEmail = StringUtils2.isNotEmpty(UserCookies.getUserInfo().getEmail());
        boolean havePhone = StringUtils2.isNotEmpty(UserCookies.getUserInfo().getMobile());

        if (wayType == 1) {
            bindItem(haveEmail, tvItemEmailDs, clResetEmail, StringUtils2.getString(R.string.text_verify_current_email), UserCookies.getUserInfo().getEmail());
            bindItem(havePhone, tvItemPhoneDs, clResetPhone, StringUtils2.getString(R.string.text_verify_current_mobile), "+" + UserCookies.getUserInfo().getMobileCode() + " " + UserCookies.getUserInfo().getMobile());
        }

        // Shown only when neither a saved email nor a mobile exists; OK navigates to the mobile
        // binding route, and cancel leaves this screen as it is.
        if (wayType == 1 && !haveEmail && !havePhone) {
            DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.text_verify_mobile_number), StringUtils2.getString(R.string.text_verify_mobile_number_content),
                    StringUtils2.getString(R.string.text_verify_now), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            RouteNavigator.getRouter().build("/user/profile/bind/mobile").navigation();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * The link span covers only value, starting right after verifyTip; for example, a 10-character
     * tip and a 15-character value give a span from 10 to 25. Without an account the text is left
     * untouched, but the item is disabled.
     */
    private void bindItem(boolean haveAccount, TextView tvItemDs, ConstraintLayout clReset, String verifyTip, String value) {
        if (haveAccount) {
            SpannableString ss = new SpannableString(verifyTip + value);
            ss.setSpan(new ClickableLinkSpan(this, null, clickView -> onVerifyLinkClick(clickView)),
                    verifyTip.length(), (verifyTip + value).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // A transparent highlight keeps the tapped link from showing a press color.
            tvItemDs.setHighlightColor(Color.TRANSPARENT);
            tvItemDs.setMovementMethod(LinkMovementMethod.getInstance());
            tvItemDs.setText(ss);
        }
        clReset.setEnabled(haveAccount);
    }

    private static void onVerifyLinkClick(Object clickView) {
    }

    public void onPasswordForgetWayClick(View view) {
        if (view.getId() == R.id.cl_reset_email) {
            // wayType goes on as tagging, and there 1 prefills and locks the saved email.
            PasswordForgetEmailActivity.start(activity, wayType);
        } else if (view.getId() == R.id.cl_reset_phone_number) {
            // 3 selects the reset-by-phone branch there, and wayType goes on as its tagging, where
            // 1 prefills and locks the saved mobile.
            PasswordForgetPhoneActivity.start(activity, 3, wayType);
        }
    }
}
