/*
 * Shows the same index layout as the V2 screen with a white status bar set through ImmersionBar.
 * It fills the frame with a fragment fetched from the router at "/pay/index/v3fragment" and cast
 * to BaseFragment, adding it only when there is no saved state, since a recreated activity gets
 * its fragment back from the fragment manager.
 */
package com.belvelio.sasa.wallet.business.main;

import android.os.Bundle;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.gyf.immersionbar.ImmersionBar;

public class V3WalletIndexActivity extends WalletBaseActivity<EmptyViewModel> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_index_v2);

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .init();

        if (savedInstanceState == null) {
            showFragment();
        }
    }


    private void showFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, (BaseFragment) RouteNavigator.getRouter().build("/pay/index/v3fragment").navigation()).commit();
    }
}
