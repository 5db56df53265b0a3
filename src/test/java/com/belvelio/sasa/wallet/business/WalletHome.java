package com.belvelio.sasa.wallet.business;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.business.main.ManageBillerViewModel;
import com.belvelio.sasa.wallet.business.main.V3WalletFragment;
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
        // the main screen asks /wallet/info too and its answer sets the same status and phone: the home's own answer, which its
        // buttons read (without it they say the network is poor), is the one its view model holds
        androidx.fragment.app.Fragment home = find(main.getSupportFragmentManager(), V3WalletFragment.class);
        ManageBillerViewModel model = new androidx.lifecycle.ViewModelProvider(home).get(ManageBillerViewModel.class);
        AppTestSupport.waitFor(() -> model.getWalletInfoLiveData().getValue() != null);
        // the first wallet visit of the test JVM shows the wallet's guide over the home (lock mode 3): the user closes it
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View guideConfirm = root(main).findViewById(com.belvelio.sasa.wallet.R.id.guideConfirmTv);
        if (guideConfirm != null) {
            AppTestSupport.tap(guideConfirm);
        }
        return main;
    }

    private static androidx.fragment.app.Fragment find(androidx.fragment.app.FragmentManager manager, Class<?> type) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            androidx.fragment.app.Fragment found = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen's content, where the wallet home's texts are found. */
    public static View root(MainActivity main) {
        return main.getWindow().getDecorView();
    }
}
