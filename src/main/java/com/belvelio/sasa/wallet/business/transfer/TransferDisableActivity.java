/*
 * Shows the activity_transfer_disable layout under the transfer-method title; the only action is
 * closing the activity from tv_back.
 */
package com.belvelio.sasa.wallet.business.transfer;

import android.os.Bundle;
import android.view.View;

import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;

public class TransferDisableActivity extends WalletBaseActivity<WalletEmptyViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_disable);

        checkAutoLock();
    }

    /**
     * Only sets the title and wires the back view to finish; no lock check or dialog happens here.
     */
    private void checkAutoLock() {
        setTitle(R.string.wallet_ctrl_transfer_method);
        findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }
}
