/*
 * Drives the wallet's subscription screens under Robolectric. Each test seeds a user, a wallet
 * linked with a PIN and game plans through the standin.server classes. It then walks from
 * MainActivity through payment settings and the subscription list to the edit screen, and checks
 * the server's records. The renewal test pays for a different plan with the PIN and checks the
 * balance and the new end time. The cancel test checks the toast and the order's cancelled flag.
 * setUp runs before each test so the app talks to those server classes.
 */
package com.belvelio.sasa.wallet.business.wallet.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.WalletHome;
import com.belvelio.sasa.wallet.business.WalletTest;
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Subscriptions;
import standin.server.Wallets;

/** The payment settings' subscriptions row: a game subscription is listed and renewed with another plan, paid with the wallet PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void aSubscriptionIsRenewedFromTheSettingsWithTheWalletPin() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        // The wallet is linked with PIN "2581", the same digits typed on the soft keypad at step
        // 62.
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        // Starting from 50, the balance assertion expects 50 − 30.00 = 20.00, so only the Yearly
        // renewal is counted against the wallet.
        Wallets.deposit("263", me.getMobile(), "50");
        String monthly = Subscriptions.offer("game1", "Demo Arcade", "Monthly", "3.00", 30);
        Subscriptions.offer("game1", "Demo Arcade", "Yearly", "30.00", 365);
        // The current end time is kept so the renewal can be checked as extending from it rather
        // than from the payment moment.
        long end = Subscriptions.subscribe(me.getUserId(), monthly).endTime;

        MainActivity main = WalletHome.open();
        // Settings are opened only once the local DAO holds a primary card for the linked wallet.
        AppTestSupport.waitFor(() -> com.belvelio.sasa.common.db.dao.WalletBindCardDao.getInstance().getPrimaryCard() != null);
        AppTestSupport.tap(main, R.id.iv_head_setting1);
        // The tap only records the start intent, so the test builds and sets up the settings
        // activity from that intent itself.
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.tv_sub);
        SubscriptionManagementActivity list = AppTestSupport.openNext(settings);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("Monthly"));
        AppTestSupport.clickText(list.getWindow().getDecorView(), "Demo Arcade");

        SubscriptionEditActivity edit = AppTestSupport.openNext(list);
        // The Yearly price showing means the edit screen has loaded the game's plans, so "Yearly"
        // can be clicked.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(edit).contains("$30.00"));
        AppTestSupport.clickText(edit.getWindow().getDecorView(), "Yearly");
        AppTestSupport.tap(edit, R.id.tv_pay);
        SubscriptionPayActivity pay = AppTestSupport.openNext(edit);
        AppTestSupport.tap(pay, R.id.tv_pay);
        WalletTest.typePin(WalletTest.shownWindowWith(R.id.soft_view), "2581");
        // The pay screen finishing marks the end of the PIN payment before the server is checked.
        AppTestSupport.waitFor(pay::isFinishing);

        assertEquals(new BigDecimal("20.00"), Wallets.balance("263", me.getMobile()));
        // A single order after renewal means the existing subscription was extended, not
        // duplicated.
        assertEquals(1, Subscriptions.orders(me.getUserId()).size());
        // 365 days is 365 × 24 × 3600 × 1000 = 31,536,000,000 ms added to the earlier end.
        assertEquals(end + 365L * 24 * 3600 * 1000, Subscriptions.orders(me.getUserId()).get(0).endTime);
        assertTrue(AppTestSupport.visibleTexts(pay).contains("Demo Arcade"));
    }

    @Test
    public void aSubscriptionIsCancelledFromTheSubscriptionsScreen() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Tendai");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Subscriptions.subscribe(me.getUserId(), Subscriptions.offer("game2", "Demo Racer", "Weekly", "1.00", 7));

        MainActivity main = WalletHome.open();
        AppTestSupport.tap(main, R.id.iv_head_setting1);
        PaymentManagementActivity settings = Robolectric.buildActivity(PaymentManagementActivity.class,
                AppTestSupport.waitForStart(PaymentManagementActivity.class)).setup().get();
        AppTestSupport.tap(settings, R.id.tv_sub);
        SubscriptionManagementActivity list = AppTestSupport.openNext(settings);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("Weekly"));
        AppTestSupport.clickText(list.getWindow().getDecorView(), "Demo Racer");
        SubscriptionEditActivity edit = AppTestSupport.openNext(list);
        // "$1.00" showing means the Weekly plan has loaded before cancel is tapped.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(edit).contains("$1.00"));
        AppTestSupport.tap(edit, R.id.tv_cancel);

        // the app says it is done and leaves the subscription
        AppTestSupport.waitFor(edit::isFinishing);
        assertTrue(AppTestSupport.lastToastTexts().contains("Successful"));
        assertTrue(Subscriptions.orders(me.getUserId()).get(0).cancelled);
    }
}
