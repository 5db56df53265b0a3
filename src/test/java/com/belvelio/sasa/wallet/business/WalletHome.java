package com.belvelio.sasa.wallet.business;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

/** Test helper: the wallet home, main tab 0 for a user of the mobile-money countries (263, 257, 266). */
public final class WalletHome {

    private WalletHome() {
    }

    /**
     * Opens the main screen, taps its first tab and waits until the wallet home has loaded the wallet (its wallet info) and the main
     * screen has cached the payment methods the wallet can link, which the actions need; returns the main screen.
     */
    public static MainActivity open() throws Exception {
        com.belvelio.sasa.common.config.AppConfig.walletStatus = -1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        TabLayout tabs = main.findViewById(com.belvelio.sasa.main.R.id.tabLayout);
        AppTestSupport.tap(tabs.getTabAt(0).view);
        AppTestSupport.waitFor(() -> com.belvelio.sasa.common.config.AppConfig.walletStatus != -1
                && !WalletCardInfoDao.getInstance().getDisplayedCards().isEmpty()
                // the home's own wallet info (/wallet/info) has come, which its actions need: it keeps the security phone
                && !com.belvelio.sasa.common.user.WalletSp.getInstance().getSecurePhoneNumber().isEmpty());
        return main;
    }

    /** The main screen's content, where the wallet home's texts are found. */
    public static View root(MainActivity main) {
        return main.getWindow().getDecorView();
    }
}
