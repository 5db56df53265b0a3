/*
 * Shows the outcome of a prepayment on a single screen. start passes the request as a serializable
 * extra, and bindView reads it back and picks one of three states: success, failure or processing,
 * each with its own icon and texts. The close icon and the done button both just finish the
 * screen.
 */
package com.belvelio.sasa.common.payrelated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;

public class PrePayDoneActivity extends AbsLifecycleActivity<EmptyViewModel> {

    /**
     * The extra key must match the one read back in bindView.
     */
    public static void start(Activity activity, PrePayStateReq prePayStateReq) {
        activity.startActivity(new Intent(activity, PrePayDoneActivity.class)
                .putExtra("prePayStateReq", prePayStateReq));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_pay_done);
        bindView();
    }

    public void bindView() {
        // Null when the activity was started without the extra; that case falls through to the
        // processing state.
        PrePayStateReq prePayStateReq = (PrePayStateReq) getIntent().getSerializableExtra("prePayStateReq");
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setActionIcon(R.drawable.post_close_black);
        titleBar.setBottomLineVisibility(View.GONE);
        TextView tv_state = findViewById(R.id.tv_state);
        TextView tv_business_name = findViewById(R.id.tv_business_name);
        titleBar.actionView.setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_pay_done).setOnClickListener(this::onDoneClick);
        // Only a balance source of 0 reports success or failure. A null request or any other
        // source shows the processing icon and texts.
        if (prePayStateReq != null && prePayStateReq.getBalanceSource() == 0) {
            if (prePayStateReq.isOk()) {
                Drawable drawable = getResources().getDrawable(R.drawable.watch_icon_pre_pay_success);
                // setCompoundDrawables does not size the drawable, so bounds are set to its
                // minimum size first; without them the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_state.setCompoundDrawables(null, drawable, null, null);
                tv_state.setText(StringUtils2.getString(R.string.common_tip_sus));
                tv_business_name.setText(StringUtils2.getString(R.string.watch_txt_subscribe_under_subscription));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.watch_icon_pre_pay_failed);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_state.setCompoundDrawables(null, drawable, null, null);
                tv_state.setText(StringUtils2.getString(R.string.common_tip_failed));
                String msg = prePayStateReq.getMsg();
                // A failure that carries no message falls back to the insufficient-balance text.
                if (TextUtils.isEmpty(msg)) {
                    tv_business_name.setText(StringUtils2.getString(R.string.watch_txt_subscribe_insufficient_balance));
                } else {
                    tv_business_name.setText(msg);
                }
            }
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.watch_icon_pre_pay_processing);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_state.setCompoundDrawables(null, drawable, null, null);
            tv_state.setText(StringUtils2.getString(R.string.wallet_tip_processing));
            tv_business_name.setText(StringUtils2.getString(R.string.wallet_tip_ussd_pin));
        }
    }

    /**
     * Close and done both finish the screen without passing a result back.
     */
    private void onCloseClick(View view) {
        finish();
    }

    private void onDoneClick(View view) {
        finish();
    }
}
