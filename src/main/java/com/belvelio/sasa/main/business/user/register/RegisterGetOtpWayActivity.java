/*
 * Lets the user choose how to receive the sign-up OTP for the phone number in the incoming
 * RegOrLoginBean. The description line ends with the number in +code number form, styled as a
 * link. Tapping a delivery option stores the choice in the bean and opens
 * GetVerificationCodeActivity.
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

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RegOrLoginBean;
import com.belvelio.sasa.main.business.user.verif.GetVerificationCodeActivity;

public class RegisterGetOtpWayActivity extends AbsLifecycleActivity<RegisterViewModel>  {

    private RegOrLoginBean regBean;
    public static void launch(Context context, RegOrLoginBean regOrLoginBean) {
        Intent intent = new Intent(context, RegisterGetOtpWayActivity.class);
        intent.putExtra("REG_OR_LOGIN_BEAN", regOrLoginBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_get_otp_way_register);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTitleDs = findViewById(R.id.tv_title_ds);
        regBean = (RegOrLoginBean) getIntent().getSerializableExtra("REG_OR_LOGIN_BEAN");
        tvTitle.setText(StringUtils2.getString(R.string.login_get_otp));
        String str_ds = StringUtils2.getString(R.string.login_get_otp_ds);
        // Requires regBean and its selectRegion to be non-null; the number is appended as "+",
        // then countryCode, a space and phone.
        SpannableString spannableString = new SpannableString(str_ds + "+" + regBean.selectRegion.getCountryCode() + " " + regBean.phone);
        ClickableLinkSpan linkSpan1 = new ClickableLinkSpan(this, null, o -> RegisterGetOtpWayActivity.onSpanClick(o));
        // The span starts right after the description and runs to the end of the string, covering
        // exactly the appended number.
        spannableString.setSpan(linkSpan1, str_ds.length(), str_ds.length() + ("+" + regBean.selectRegion.getCountryCode() + " " + regBean.phone).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvTitleDs.setText(spannableString);
        tvTitleDs.setMovementMethod(LinkMovementMethod.getInstance());
        tvTitleDs.setHighlightColor(Color.TRANSPARENT);
        tvTitleDs.setOnClickListener(this);

    }

    /**
     * Empty, so tapping the number does nothing beyond the link styling.
     */
    private static void onSpanClick(Object o) {


    }

    public void onGetOtpClick(View v) {
        // The SMS option gives 0; any other view that calls this handler gives 1.
        regBean.deliveryMethod = v.getId() == R.id.cl_get_sms ? 0 : 1;
        GetVerificationCodeActivity.start(this, regBean);
    }
}
