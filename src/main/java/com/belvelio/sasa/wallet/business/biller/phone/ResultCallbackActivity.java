/*
 * Shows the outcome of a bundle purchase by reading the shared ResultCallbackBean that
 * PhoneRechargeViewModel.updateResultCallback fills: an icon above the state text, the state
 * string, and the description. The done button and the title bar back image both just finish the
 * screen, and onDestroy clears the bean once the screen is really finishing.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.ResultCallbackBean;

public class ResultCallbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_pre_pay_done);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.init();

        TextView stateText = (TextView) findViewById(R.id.tv_state);
        TextView describeText = (TextView) findViewById(R.id.tv_business_name);

        findViewById(R.id.tv_pay_done).setOnClickListener(v -> ResultCallbackActivity.this.onPayDoneClick(v));
        titleBar.setLeftImage(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClick(v));

        ResultCallbackBean bean = ResultCallbackBean.getInstance();
        Drawable drawable = getResources().getDrawable(bean.getIconState());
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Places the icon above the state text.
        stateText.setCompoundDrawables(null,drawable,null,null);
        stateText.setText(StringUtils2.getString(bean.getPayState()));
        describeText.setText(bean.getDescribeState());
    }

    private void onPayDoneClick(View v) {
        finish();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared bean when the result screen is closed; a screen recreated after a
        // configuration change reads it again.
        if (isFinishing()) ResultCallbackBean.mBean = null;
    }
}
