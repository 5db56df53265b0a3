/*
 * Hosts a V2WalletFragment in the frame container of the index layout, adding it only on a fresh
 * start, because on recreation the fragment manager restores the existing fragment.
 */
package com.belvelio.sasa.wallet.business.main;

import android.os.Bundle;

import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

public class V2WalletIndexActivity extends WalletBaseActivity<EmptyViewModel> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_index_v2);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, V2WalletFragment.newInstance()).commit();
    }
}
