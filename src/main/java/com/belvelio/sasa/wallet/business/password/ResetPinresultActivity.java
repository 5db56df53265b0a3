/*
 * Shows the result of a payment password reset. start passes a success flag and a description as
 * Intent extras, and onCreate reads them back to choose a success or failure icon. The description
 * is shown in both cases, and the OK view only finishes the activity.
 */
package com.belvelio.sasa.wallet.business.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvelio.sasa.wallet.R;

/**
 * 重置支付密码结果页
 */
public class ResetPinresultActivity extends AppCompatActivity {

    /**
     * 重置支付密码结果页
     *
     * @param isSuccess true 成功 ； false 失败
     * @param exchange_desc 支付结果或者失败原因描述
     */
    public static void start(Activity act, boolean isSuccess, String exchange_desc) {
        // The extra keys must match the ones onCreate reads: isSuccess and exchange_desc.
        act.startActivity(new Intent(act, ResetPinresultActivity.class)
                                  .putExtra("isSuccess", isSuccess)
                                  .putExtra("exchange_desc", exchange_desc));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpin_result);
        // If the extra is missing, the flag defaults to false, so the screen shows the failure
        // icon.
        boolean isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        String exchange_desc = getIntent().getStringExtra("exchange_desc");
        ImageView ivExchangeStatus = (ImageView) findViewById(R.id.img_exchange_status);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the icon depends on the flag; the description text is set the same way in both
        // branches.
        if (isSuccess) {
            ivExchangeStatus.setImageResource(R.drawable.common_icon_dialog_success);
            tvDesc.setText(exchange_desc);
        } else {
            ivExchangeStatus.setImageResource(R.drawable.exchange_failed_icon);
            tvDesc.setText(exchange_desc);
        }
    }
}
