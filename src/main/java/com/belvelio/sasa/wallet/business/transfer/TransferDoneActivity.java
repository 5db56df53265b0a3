/*
 * Shows a payment-success screen from four string extras: start() packs the merchant name, fee
 * type, fee colour and amount into the intent, and onCreate reads them back under the same keys
 * and fills three text views; the done button only closes the screen.
 */
package com.belvelio.sasa.wallet.business.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;

/**
 * 支付成功
 */
public class TransferDoneActivity extends WalletBaseActivity<WalletEmptyViewModel> {

    /**
     * The extra keys written here must match the ones read in onCreate; a mismatch would leave
     * that text empty or hide the fee badge.
     */
    public static void start(Activity activity, String machName,String feeType,String feeColor,String money) {
        activity.startActivity(
                new Intent(activity, TransferDoneActivity.class)
                        .putExtra("machName", machName)
                        .putExtra("feeType", feeType)
                        .putExtra("feeColor", feeColor)
                        .putExtra("money", money)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_done);
        TextView tvMach=findViewById(R.id.tv_business_name);
        TextView tvFeeType=findViewById(R.id.tv_currency_type);
        TextView tvMoney=findViewById(R.id.tv_price);

        String machName=getIntent().getStringExtra("machName");
        String feeType=getIntent().getStringExtra("feeType");
        String feeColor=getIntent().getStringExtra("feeColor");
        String money=getIntent().getStringExtra("money");

        tvMach.setText(machName);
        tvMoney.setText(money);
        // The fee badge needs both values: with only a type or only a colour it is removed from
        // the layout (GONE) rather than shown without its rounded background of radius 5.
        if(!TextUtils.isEmpty(feeType) && !TextUtils.isEmpty(feeColor)){
            tvFeeType.setText(feeType);
            tvFeeType.setBackground(GradientUtil.createRoundedBackground(this,feeColor,5));
        }else{
            tvFeeType.setVisibility(View.GONE);
        }

        // Done only calls finish(); nothing is returned to the activity that started this one.
        findViewById(R.id.tv_pay_done).setOnClickListener(v -> onPayDoneClick(v));
    }

    private void onPayDoneClick(View v) {
        finish();
    }
}
