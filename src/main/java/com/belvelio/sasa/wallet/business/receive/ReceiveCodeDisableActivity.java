/*
 * Shows a static layout titled with the receive-code string, and its back view finishes the
 * activity. It uses EmptyViewModel because it makes no requests.
 */
package com.belvelio.sasa.wallet.business.receive;

import android.os.Bundle;
import android.view.View;

import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

public class ReceiveCodeDisableActivity extends WalletBaseActivity<EmptyViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_receive_disable);
        initView();
    }

    private void initView() {
        setTitle(R.string.wallet_receive_code);
        // The back view closes only this screen and returns no result to the caller.
        findViewById(R.id.tv_back).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }
}
