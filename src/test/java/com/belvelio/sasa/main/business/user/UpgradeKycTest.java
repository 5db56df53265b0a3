/*
 * Covers the KYC row on the Me tab in two wallet states. In the first, walletStatus is set to 1 on
 * the Store's account; the test waits for AppConfig.walletStatus to reach 1, taps the row, and
 * expects WalletWebActivity with an upgrade-kyc load URL that carries an account token. In the
 * second, it waits for the wallet's secure phone number to equal the user's mobile, then expects
 * the row to show the activate prompt in a dialog.
 */
package com.belvelio.sasa.main.business.user;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainScreen;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** Me tab, KYC row: upgrading the KYC level in the wallet's web pages, once the wallet is activated. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeKycTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void theKycRowOpensTheUpgradePagesOfAnActivatedWallet() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Farai");
        // Set on the server record before the Me tab opens, so the app's fetch sees an activated
        // wallet.
        Store.account(user.getUserId()).walletStatus = 1;
        MainActivity main = openMeTab();
        // Waits until the status has been copied into AppConfig; a tap before that would be judged
        // against the earlier value.
        AppTestSupport.waitFor(() -> com.belvelio.sasa.common.config.AppConfig.walletStatus == 1);

        AppTestSupport.tap(main, R.id.title03Tv);

        Intent web = AppTestSupport.waitForStart(WalletWebActivity.class);
        // The URL is carried inside the serialized WebParamsBuilder under "params", not as a plain
        // string extra. The assertion message prints the URL if the check fails.
        String url = ((WebParamsBuilder) web.getSerializableExtra("params")).getLoadUrl();
        assertTrue(url, url.startsWith("https://walletpage.chat-app.example:37090/#/upgrade-kyc?accountToken="));
    }

    @Test
    public void withoutAnActivatedWalletTheKycRowAsksToActivateIt() throws Exception {
        UserInfo user = AppTestSupport.signUpAndLogIn("Tariro");
        MainActivity main = openMeTab();
        // the wallet's answer (never opened) has come: its security phone is kept
        AppTestSupport.waitFor(() -> user.getMobile().equals(WalletSp.getInstance().getSecurePhoneNumber()));

        // The tap comes only after the wallet's answer is stored, so the dialog reflects a known
        // not-activated state.
        AppTestSupport.tap(main, R.id.title03Tv);

        assertTrue(AppTestSupport.latestDialogTexts().contains(main.getString(R.string.otp_click_you_should_activate)));
    }

    /**
     * Opens MainActivity and switches to the setting tab, where the KYC row is.
     */
    private static MainActivity openMeTab() {
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, R.string.main_tab_setting);
        return main;
    }
}
