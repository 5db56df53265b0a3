/*
 * Shows an overdraft agreement for a card and amount, and returns RESULT_OK to the caller only
 * when the user taps accept. start packs the card info and amount into the intent, and initViews
 * reads them back, fills the currency badge and amount, and wires the checkbox, terms link and
 * accept button. The checkbox drives whether the accept button responds.
 */
package com.belvelio.sasa.wallet.business.biller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;

public class OverdraftActivity extends AbsLifecycleActivity<OtherAmountViewModel> {
    private TextView currencyTypeView;
    private CheckBox agreeCheckBox;
    private TextView amountView;
    private TextView termsView;
    private TextView acceptView;
    private String amount;

    private WalletCardInfo cardInfo;

    /**
     * The extra keys "cardInfo" and "amount" must match those read in initViews, and requestCode
     * comes back in the caller's onActivityResult.
     */
    public static void start(Activity activity, WalletCardInfo cardInfo, String amount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OverdraftActivity.class)
                .putExtra("cardInfo", cardInfo)
                .putExtra("amount", amount), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_overdraft);

        initViews();
    }

    private void initViews() {
        // cardInfo is null if the extra is absent, and that case is handled below by hiding the
        // currency badge.
        cardInfo = (WalletCardInfo) getIntent().getSerializableExtra("cardInfo");
        amount = getIntent().getStringExtra("amount");

        currencyTypeView = findViewById(R.id.tv_currency_type);
        amountView = findViewById(R.id.et_amount);
        termsView = findViewById(R.id.tv_terms);
        agreeCheckBox = findViewById(R.id.cb_choose);
        acceptView = findViewById(R.id.tv_accept);

        if (cardInfo != null) {
            currencyTypeView.setText(cardInfo.getCurrencyName());
            // The badge background is built from the card's currency color with a corner value of
            // 5.
            currencyTypeView.setBackground(GradientUtil.createRoundedBackground(this, cardInfo.getCurrencyColor(), 5));
        } else {
            currencyTypeView.setVisibility(View.GONE);
        }


        amountView.setText(amount);
        showAgreementText();

        agreeCheckBox.setOnCheckedChangeListener(this::onAcceptCheckedChanged);
        termsView.setOnClickListener(this::openTerms);
        acceptView.setOnClickListener(this::onAcceptClicked);
    }

    private void onAcceptCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Clickable and enabled both follow the checkbox, so unticking it blocks accept again.
        acceptView.setClickable(isChecked);
        acceptView.setEnabled(isChecked);
    }

    private void openTerms(View view) {
        // Opens AppConfig.wsBaseUrl in the in-app web view with an empty title.
        InnerWebViewActivity.launch(this, WebParamsBuilder.getInstance().setTitle("").setLoadUrl(AppConfig.wsBaseUrl));
    }

    private void onAcceptClicked(View view) {
        // RESULT_OK is the only result this screen sets, so leaving any other way gives the caller
        // Android's default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 显示同意条款文字，条款部分高亮
     */
    private void showAgreementText() {
        String text = StringUtils2.getString(R.string.wallet_overdraft_agree);
        String term = StringUtils2.getString(R.string.wallet_overdraft_terms);

        String totalText = text + term;
        SpannableString spannableString = new SpannableString(totalText);
        // The span runs from the end of the agree text to the end of the whole string, so only the
        // terms part is colored; for example, 20 characters of agree text plus 10 of terms color
        // indices 20 to 30.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF46872A")),
                text.length(), totalText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        termsView.setText(spannableString);
    }

}
