/*
 * Shows one bundle purchase record in detail. The record arrives as a Serializable extra under
 * "data", put there by the history list, and checkAutoLock copies its title, currency, price,
 * status, mobile number and order id into the text views unchanged.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;
import com.belvelio.sasa.wallet.bean.BrundyBuyHistoryBean;

public class BrundyHistoryDetailsActivity extends WalletBaseActivity<WalletEmptyViewModel> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brundy_history_details);
        initBaseView();
        checkAutoLock();
    }

    private void checkAutoLock() {
        setTitleText(StringUtils2.getString(R.string.common_ctrl_detail));

        titleBar2.show();
        titleBar2.setLeftIcon(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClicked(v));


        // The views are looked up after setContentView, which supplies the layout they live in.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        TextView tvStatus = (TextView) findViewById(R.id.tv_status);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        TextView tvMobile = (TextView) findViewById(R.id.tv_mobile);
        TextView tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        Intent intent = getIntent();
        if (intent != null){
            // The fields are filled only when an Intent exists; the date is the one value
            // reformatted, through TimeUtil with the pattern yyyy-MM-dd HH:mm:ss.
            BrundyBuyHistoryBean.ListDTO data = (BrundyBuyHistoryBean.ListDTO) intent.getSerializableExtra("data");
            tvTitle.setText(data.getTitle());
            tvCurrency.setText(data.getCurrency());
            tvPrice.setText(data.getPrice());
            tvStatus.setText(data.getStatus());
            tvMobile.setText(data.getMobile());
            tvOrderId.setText(data.getOrderId());
            tvDate.setText(TimeUtil.formatWithPattern(data.getDate(),"yyyy-MM-dd HH:mm:ss"));
        }

    }

    private void onBackClicked(View v) {
        finish();
    }
}
